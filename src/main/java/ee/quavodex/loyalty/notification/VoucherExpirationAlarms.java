/*
 * Schedules wake-up alarms that warn about loyalty bonus vouchers before they expire, and cancels
 * them again. When a loyalty status arrives, the alarms from the previous pass are cancelled
 * through onLoadFinished. Each unexpired voucher then yields up to two times, 4 pm two weeks
 * before and 4 pm one day before its validUntil; equal times are merged and one
 * ELAPSED_REALTIME_WAKEUP alarm is set per time. The alarm ids are saved in the list store so that
 * a later pass can rebuild matching PendingIntents and cancel them.
 */
package ee.quavodex.loyalty.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.home.view.loyalty.LoyaltyListener;
import ee.quavodex.receiver.AlarmBroadcastReceiver;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class VoucherExpirationAlarms implements LoyaltyListener {

    private Logger logger = Logger.forClass(this);

    private final HomeView serviceLocator;



    // ------------------------------------------------------------------------
    // Public - Overrides: LoyaltyListener
    // ------------------------------------------------------------------------

    public VoucherExpirationAlarms(HomeView serviceLocator) {
            this.serviceLocator = serviceLocator;
        }

    @Override
    public void onLoadFailed() {
        serviceLocator.getLoadingListener().hideExpiringVoucherNotification();
    }

    /**
     * This only cancels the alarms whose ids the previous scheduling pass stored, then clears
     * those ids; onLoyaltyLoaded also calls it as its cancel step.
     */
    @Override
    public void onLoadFinished() {
        AlarmManager alarmManager = (AlarmManager)serviceLocator.getContext().getSystemService(Context.ALARM_SERVICE);
        // Without an AlarmManager nothing is cancelled, and the stored ids are kept for a later
        // attempt.
        if (alarmManager == null) {
            logger.warn("setVoucherExpirationNotificationAlarmsIfNeeded: There is no alarm manager!");
            return;
        }

        cancelAlarms(serviceLocator.getContext(), alarmManager, serviceLocator.getListStore().getVoucherAlarmIds());
    }

    @Override
    public void onLoadStarted() {
        logger.info("showExpiringVoucherNotification");
        serviceLocator.getLoadingListener().showExpiringVoucherNotification();
    }

    @Override
    public void onLoyaltyLoaded(LoyaltyStatus loyaltyStatus) {
        // A null status returns before the cancel step, so alarms from the previous pass stay
        // scheduled.
        if (loyaltyStatus == null) {
            logger.info("setVoucherExpirationNotificationAlarmsIfNeeded - not needed");
            return;
        }

        AlarmManager alarmManager = (AlarmManager)serviceLocator.getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            logger.warn("setVoucherExpirationNotificationAlarmsIfNeeded: There is no alarm manager!");
            return;
        }

        logger.info("setVoucherExpirationNotificationAlarmsIfNeeded");

        // First, cancel the existing alarms
        onLoadFinished();

        // Then, get the list of times for which we need the alarms
        ArrayList<Long> alarmStartTimes = getExpirationAlarmTimes(loyaltyStatus);
        // By now onLoadFinished has already cancelled the old alarms and cleared their ids, so
        // returning here leaves no alarms and no stored ids.
        if (alarmStartTimes.size() == 0) {
            logger.info("setupTicketNotifications done, no alarms needed");
            return;
        }

        // Now, schedule the alarms
        ArrayList<String> alarmIntentIds = new ArrayList<String>();
        // Each id is built from its alarm time, so the ids stored below let cancelAlarms rebuild
        // the same PendingIntents later.
        for (Long alarmStartTime : alarmStartTimes) {
            String alarmIntentId = scheduleVoucherExpirationAlarm(serviceLocator.getContext(), alarmManager, alarmStartTime);
            if (!TextUtils.isEmpty(alarmIntentId)) {
                alarmIntentIds.add(alarmIntentId);
            }
        }

        // And store all currently set alarms so that we could cancel them later
        serviceLocator.getListStore().setVoucherAlarmIds(alarmIntentIds);
        logger.info("setVoucherExpirationNotificationAlarmsIfNeeded done, added " + alarmIntentIds.size() + " alarms.");
    }

    // ------------------------------------------------------------------------
    // Package
    // ------------------------------------------------------------------------

    /* package: */ void addAlarmTimeIfNeeded(HashSet<Long> alarmTimes, LoyaltyVoucher voucher, Calendar currentTime, Calendar expirationNotificationTime) {
        // Only notification times strictly after now are added. Example: now is the 19th at 17:00
        // and the voucher expires on the 20th; its one-day-before time, the 19th at 16:00, is
        // already past and gets no alarm.
        if (currentTime.before(expirationNotificationTime)) {
            // The alarm fires at the current elapsed time plus the delta to the expiration notification time
            final long currentTimeInMillis = serviceLocator.getTimeSource().elapsedRealtime();
            // The wall-clock distance to the notification is added to the current elapsed time.
            // Example: elapsed 1,000,000 ms and the notification due in 3,600,000 ms gives an
            // alarm at elapsed 4,600,000. Because the alarm uses the elapsed clock, later changes
            // to the wall clock do not move it.
            final long millisecondsToNotificationTime =  expirationNotificationTime.getTimeInMillis() - currentTime.getTimeInMillis();
            long expirationNotificationTimeMillis = currentTimeInMillis + millisecondsToNotificationTime;

            // Schedule each alarm time only once
            if (!alarmTimes.contains(expirationNotificationTimeMillis)) {
                // Only exactly equal millisecond values count as duplicates, because the set
                // compares Long values.
                logger.info("createVoucherExpirationAlarmStartTimesForIfNeeded: Adding an alarm in " +
						(expirationNotificationTimeMillis - SystemClock.elapsedRealtime()) + "ms for voucher " +
						voucher.getVoucherNumber() + ", validUntil: " + voucher.getValidUntil());
                alarmTimes.add(expirationNotificationTimeMillis);
            } else {
                // There already is an alarm at the same exact time, skip this one
                logger.info("createVoucherExpirationAlarmStartTimesForIfNeeded: Skipping a duplicate alarm in " +
						(expirationNotificationTimeMillis - SystemClock.elapsedRealtime()) + "ms for voucher " +
						voucher.getVoucherNumber() + ", validUntil: " + voucher.getValidUntil());
            }
        }
    }

    /* package: */ void addVoucherAlarmTimes(HashSet<Long> alarmTimes, LoyaltyVoucher voucher) {
        // A missing or unparsable validUntil yields null, and the voucher gets no alarms.
        Calendar validUntilCal = serviceLocator.getDateFormats().parseServerDateTime(voucher.getValidUntil());
        if (validUntilCal == null) {
            logger.info("createVoucherExpirationAlarmStartTimesForIfNeeded: Skipping the voucher " + voucher.getVoucherNumber() + ", expiration date un-parsable or not present: " + voucher.getValidUntil());
            return;
        }

        Calendar currentTime = serviceLocator.getTimeSource().now();
        // A voucher still valid later today passes this check; addAlarmTimeIfNeeded then drops any
        // of its 4 pm times that are already past.
        if (currentTime.after(validUntilCal)) {
            logger.info("createVoucherExpirationAlarmStartTimesForIfNeeded: Skipping the voucher " + voucher.getVoucherNumber() + ", already expired: " + voucher.getValidUntil());
            return;
        }

        // First alarm: 2 weeks before.
        // Second alarm: 1 day before.

        Calendar twoWeeksBefore_4pm = (Calendar)validUntilCal.clone();
        // Each time works on its own clone, so the two calculations do not affect each other or
        // validUntilCal. The date is shifted first and the time of day is overwritten after, so
        // validUntil's own hour is discarded. Example: validUntil on the 20th at 09:30 gives
        // alarms on the 6th and the 19th at 16:00.
        subtractTwoWeeks(twoWeeksBefore_4pm);
        setTimeToFourPm(twoWeeksBefore_4pm);
        addAlarmTimeIfNeeded(alarmTimes, voucher, currentTime, twoWeeksBefore_4pm);

        Calendar oneDayBefore_4pm = (Calendar)validUntilCal.clone();
        subtractOneDay(oneDayBefore_4pm);
        setTimeToFourPm(oneDayBefore_4pm);
        addAlarmTimeIfNeeded(alarmTimes, voucher, currentTime, oneDayBefore_4pm);
    }

    public String scheduleVoucherExpirationAlarm(Context context, AlarmManager am, long scheduleStart) {
        // Example: scheduleStart 4,600,000 gives the id
        // ALARM_VOUCHER_EXPIRATION_START_PREFIX_4600000, and the same time always maps to the same
        // id.
        String alarmId = ALARM_VOUCHER_EXPIRATION_START_PREFIX + String.valueOf(scheduleStart);

        PendingIntent sender = createAlarmIntent(context, alarmId);

        // Schedule the alarm!
        serviceLocator.getAlarmScheduler().setAlarm(am, AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduleStart, sender);

        return alarmId;
    }

    /* package */ void subtractOneDay(Calendar cal) {
        cal.add(Calendar.DATE, -1);
    }

    /* package */ void setTimeToFourPm(Calendar cal) {
        // The fields are set in the Calendar's own time zone, so 16:00 is local to that zone.
        cal.set(Calendar.HOUR_OF_DAY, 16);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /* package */ void subtractTwoWeeks(Calendar cal) {
        // Two weeks are subtracted as calendar weeks, so the result keeps the same weekday and
        // crosses month or year boundaries as needed.
        cal.add(Calendar.WEEK_OF_YEAR, -2);
    }


    // ------------------------------------------------------------------------
    // Private
    // ------------------------------------------------------------------------

    private static final String ALARM_VOUCHER_EXPIRATION_START_PREFIX = "ALARM_VOUCHER_EXPIRATION_START_PREFIX_";

    private ArrayList<Long> getExpirationAlarmTimes(LoyaltyStatus loyaltyStatus) {
        // The HashSet merges times shared by several vouchers; the returned list has no defined
        // order.
        HashSet<Long> result = new HashSet<Long>();
        ArrayList<LoyaltyVoucher> vouchers = loyaltyStatus.getAllBonusVouchers();
        if (vouchers.size() > 0) {
            for (LoyaltyVoucher voucher : vouchers) {
                addVoucherAlarmTimes(result, voucher);
            }
        }

        return new ArrayList<Long>(result);
    }

    private PendingIntent createAlarmIntent(Context context, String alarmId) {
        // The intent is made unique per alarm by adding the alarmId to the uri and the action
        Intent intent = new Intent(context.getApplicationContext(), AlarmBroadcastReceiver.class);

        // The data URI and the action both contain alarmId, so the Intents differ under
        // Intent.filterEquals and each alarm gets its own PendingIntent even when two ids share a
        // hashCode.
        intent.setData(Uri.parse("voucher://" + alarmId));

        intent.setAction("ee.quavodex.NOTIFICATION_VOUCHER_EXPIRATION_ACTION_PREFIX_" + alarmId);

        // we add the exact alarmId so that we know what was the actual alarm that pulled us up
        intent.putExtra("ee.quavodex.EXTRA_NOTIFICATION_ID_", alarmId);

        // The request code is derived from the alarmId
        return PendingIntent.getBroadcast(context.getApplicationContext(), alarmId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancelling works only because createAlarmIntent rebuilds an Intent equal to the one used
     * when scheduling, from the same id.
     */
    private void cancelAlarms(Context context, AlarmManager alarmManager, ArrayList<String> alarmIds) {
        try {
            if (alarmIds == null || alarmIds.size() == 0) {
                logger.info("removeUpcomingVoucherExpirationAlarms - nothing to remove");
                return;
            }

            // For all the alarms do
            for (String alarmId : alarmIds) {
                logger.info("removeUpcomingVoucherExpirationAlarms: Removing alarm with id: " + alarmId);

                // Re-create the intent
                PendingIntent intent = createAlarmIntent(context, alarmId);

                // Cancel the alarm
                alarmManager.cancel(intent);
            }
        } catch (Throwable ex) {
            // The exception itself is not logged. The finally block still clears the stored ids,
            // so any alarms left uncancelled are no longer tracked.
            logger.error("removeUpcomingVoucherExpirationAlarms");
        } finally {
            // Anyway, even when we fail, we better clear the list
            serviceLocator.getListStore().setVoucherAlarmIds(null);
        }
    }
}
