package ee.quavodex.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.hooks.DateFormats;
import app.util.CalendarUtils;
import app.logging.Logger;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.image.ImageLoaderUtils;
import ee.quavodex.receiver.AlarmBroadcastReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper for creating and showing local notifications.
 * 
 */
public class NotificationHelper {

    /**
     * Holds only the context passed to the first getInstance call; later callers' contexts are
     * ignored, so pass the application context to avoid keeping an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile NotificationHelper                  instance;

    /**
     * Counter for producing notification ids.
     */
    private static final AtomicInteger                          requestCounter = new AtomicInteger(100);
    /**
     * Logger.
     */
    private static final Logger                                 log            = Logger.forClass(NotificationHelper.class);
    /**
     * Android application context.
     */
    private final Context                                       context;

    /**
     * Cancel the voucher reminder!
     *
     * @param context
     *            Android application context.
     */
    public static void cancelVoucherReminder(Context context) {
        // Id 11 must match the id used in showVoucherExpiryNotification, or the cancel misses the
        // shown notification.
        cancelNotification(context, 11);
    }

    /**
     * Cancel new vouchers notification!
     *
     * @param context
     *            Android application context.
     */
    public static void cancelNewVouchersNotification(Context context) {
        // Id 10 must match the id used in showNewVouchersNotification.
        cancelNotification(context, 10);
    }

    /**
     * Cancel notification!
     *
     * @param context
     *            Android application context.
     * @param notificationId
     *            Notification id used at the notification creation time.
     */
    private static void cancelNotification(Context context, int notificationId) {

        // getSystemService can return null; with no manager there is nothing to cancel and the
        // call is silently skipped.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Create notification channel
     *
     * @param context
     *            Android application context.
     * @param channelId
     *            Id for the channel.
     * @param importance
     *            The importance of the channel, one of
     *            NotificationManager.IMPORTANCE_*.
     * @param name
     *            Channel name.
     * @param description
     *            Channel description.
     */
    private static void createChannel(Context context, String channelId, int importance, String name,
            String description) {
        // Notification channels were introduced in Android O (API 26)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel that already exists with the same id does not change its
            // importance, so raising importance later needs a new channel id.
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(true);

            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Create the notification channels.
     *
     * @param context
     *            Android application context.
     */
    public static void createNotificationChannels(Context context) {
        // Notification channels were introduced in Android O (API 26)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Safe to call on every start: re-creating existing channels only updates their name
            // and description.
            Logger.forClass(NotificationHelper.class).debug("createNotificationChannels");
            int importanceLevelHigh  = NotificationManager.IMPORTANCE_HIGH;
            int importanceLevelMid   = NotificationManager.IMPORTANCE_DEFAULT;

            // The three channel ids here are the ids passed to showNotification; renaming one here
            // without the callers sends notifications to a channel that does not exist on API 26+.
            createChannel(context,
                    "APOLLO_CHANNEL_TICKET_REMINDERS", importanceLevelHigh,
                    context.getString(R.string.title_ticket_reminders),
                    context.getString(R.string.text_notifications_for_ticket_reminders));
            createChannel(context,
                    "APOLLO_CHANNEL_VOUCHER_REMINDERS", importanceLevelMid,
                    context.getString(R.string.title_voucher_reminders),
                    context.getString(R.string.text_notifications_for_voucher_reminders));
            createChannel(context,
                    "APOLLO_CHANNEL_NEW_VOUCHERS", importanceLevelMid,
                    context.getString(R.string.title_new_voucher_notifications),
                    context.getString(R.string.text_notifications_for_new_vouchers));
        }
    }

    /**
     * The next unique notification id.
     *
     * @return The next unique notification id.
     */
    private static int nextNotificationId() {

        // Starts at 101, above the fixed ids 10 and 11, so ticket notifications never replace a
        // voucher notification until the counter wraps past Integer.MAX_VALUE.
        return requestCounter.incrementAndGet();
    }

    /**
     * Obtain (and if needed, create) the only instance of this class
     *
     * @param context
     *            Android application context.
     */
    public static NotificationHelper getInstance(Context context) {
        // Double-checked locking; it relies on the field being volatile so a half-built instance
        // is never seen.
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Create a pending intent for ticketing time alarm.
     *
     * @param context
     *            Android application context.
     * @param show
     *            Show.
     * @param alarmId
     *            Show alarm id.
     */
    private static PendingIntent createTicketAlarmIntent(Context context, Show show, String alarmId) {
        // The cancel path rebuilds this exact intent, so component, data and action must stay
        // derived only from alarmId or cancel will no longer match the scheduled alarm.
        Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmBroadcastReceiver.class);

        // We use Intent data to make sure each intent is unique, it not, only one updates and is
        // reused.
        Uri intentUri = Uri.parse("ticket://" + alarmId);
        // Intent matching for PendingIntents compares action, data, type, component and categories
        // but not extras, so the data URI is what keeps alarms for different shows apart.
        alarmIntent.setData(intentUri);
        // We use a new intent action for each show so that new alarms wouldn't accidentally
        // override old ones.
        alarmIntent.setAction("ee.quavodex.NOTIFICATION_TICKET_ACTION_PREFIX_" + alarmId);

        // Null show is used when rebuilding the intent only to cancel; extras do not take part in
        // matching, so the missing JSON does not stop the cancel.
        if (show != null) {
            // Create a string representation of the show ..
            String json = ApolloDataManager.getInstance(context).getDataStore().getShowKey(show);
            alarmIntent.putExtra("ee.quavodex.EXTRA_SHOW_WITH_TICKETS", json);
        }
        alarmIntent.putExtra("ee.quavodex.EXTRA_NOTIFICATION_ID_", alarmId);

        // Finally create a pending intent with given alarm intent ..
        int requestCode = TextUtils.isEmpty(alarmId) ? 0 : alarmId.hashCode();
        // Request code 0 is used for a null or empty id; a hash collision between two ids is
        // harmless because data and action still differ. FLAG_UPDATE_CURRENT replaces the extras
        // of an existing matching PendingIntent with the current show JSON.
        return PendingIntent.getBroadcast(context.getApplicationContext(), requestCode,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Remove all upcoming ticket alarms.
     *
     * @param context
     *            Android application context.
     * @param alarmManager
     *            Android alarm manager.
     * @param alarmIds
     *            List of alarm ids to remove.
     */
    private void removeUpcomingTicketAlarms(Context context, AlarmManager alarmManager, ArrayList<String> alarmIds) {
        // Null and empty lists are both treated as nothing to cancel.
        if (alarmIds == null || alarmIds.size() == 0) {
            log.debug("removeUpcomingTicketAlarms - nothing to remove");
        } else {
            log.debug("removeUpcomingTicketAlarms called");
            for (String alarmId : alarmIds) {
                log.debug("Removing alarm with id: " + alarmId);
                // Cancelling an alarm that is no longer set does nothing, so stale ids from
                // preferences are harmless.
                PendingIntent pendingIntent = createTicketAlarmIntent(context, null, alarmId);
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Schedule set alarm for each notification.
     *
     * @param context
     *            Android application context.
     * @param alarmManager
     *            Android alarm manager.
     * @param show
     *            Show for which we need to set an alarm.
     * @return An alarm id that could be used for cancel this alarm. Null if no alarm was set.
     */
    private String scheduleTicketAlarm(Context context, AlarmManager alarmManager, Show show) {

        // Returns null both when the start time cannot be parsed and when the reminder time is
        // already past; callers skip null ids.
        DateFormats dateFormats = ApolloDataManager.getInstance(context).getDateFormats();
        Calendar now = Calendar.getInstance(Locale.getDefault());

        // Find the time when show starts ..
        Calendar showStart = dateFormats.parseServerDateTime(show.getDttmShowStart());
        if (showStart == null) {
            return null;
        }

        // Make the alarm to appear 30 minutes before the show event ..
        showStart.add(Calendar.MINUTE, -30);
        // Reminder time is show start minus 30 minutes; e.g. a 20:00 show past 19:30 gets no
        // alarm.
        if (showStart.before(now)) {
            log.debug("scheduleTicketAlarm - no need for an alarm for show id: " + show.getID() + ", notification time "
                    + CalendarUtils.formatCalendar(showStart, dateFormats.getDateTimeFormat()) + " has passed ..");

            return null;
        }

        // Wall-clock distance is converted to elapsed-realtime because the alarm uses
        // ELAPSED_REALTIME_WAKEUP; e.g. 2 hours ahead with elapsedRealtime 5,000,000 gives
        // 5,000,000 + 7,200,000. A later change of the device clock or time zone does not move the
        // alarm.
        long timeNowSinceLastEpoch = SystemClock.elapsedRealtime();
        long alarmDistanceFromNow = showStart.getTimeInMillis() - now.getTimeInMillis();
        long alarmTimeSinceLastEpoch = timeNowSinceLastEpoch + alarmDistanceFromNow;

        // An alarm already set for the same show id is replaced, since the id and intent are the
        // same.
        String alarmId = setTicketAlarm(context, alarmManager, show, alarmTimeSinceLastEpoch);
        log.debug("scheduleTicketAlarm - setting an alarm for show id: " + show.getID() + ", "
                + "time: " + CalendarUtils.formatCalendar(showStart, dateFormats.getDateTimeFormat())
                + ", alarm id: " + alarmId);

        // Start loading the show image ..
        ImageLoaderUtils.loadShow(context, show, null);

        // Image loading is started here with no listener so it can be ready when the reminder
        // fires.
        return alarmId;
    }

    /**
     * Show an expiry warning notification.
     *
     * @param context
     *            Android application context.
     */
    public static void showVoucherExpiryNotification(Context context) {

        // The intent that will be launched when one taps the notification ..
        Intent notificationIntent = new Intent(context, MainActivity.class);

        // Fixed id 11 means a repeat replaces the earlier expiry notification instead of stacking.
        String title = context.getString(R.string.title_apollo_vouchers);
        String message = context.getString(R.string.text_your_voucher_expires_soon);

        // Also assign a broadcast action so that we could tell this type of notification !
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The action lets MainActivity tell this notification type apart from the others.
        notificationIntent.setAction("ee.quavodex.NOTIFICATION_EXPIRATION_VOUCHER_ACTION");

        showNotification(context, 11, "APOLLO_CHANNEL_VOUCHER_REMINDERS", title,
                message, notificationIntent, null, null, R.drawable.ic_stat_voucher);
    }

    /**
     * Show a "new Apollo vouchers notification".
     *
     * @param context
     *            Android application context.
     * @param vouchersCount
     *            Number of Apollo vouchers.
     */
    public static void showNewVouchersNotification(Context context, int vouchersCount) {

        // Fixed id 10 keeps only one new-vouchers notification; the count in the text is refreshed
        // each time.
        String title = context.getString(R.string.title_apollo_vouchers);

        // Plural form is chosen by vouchersCount and the number is passed as text for the
        // placeholder.
        String message = context.getResources()
                .getQuantityString(R.plurals.text_you_have_x_apollo_vouchers,
                        vouchersCount, String.valueOf(vouchersCount));

        // The intent that will be launched when one taps the notification ..
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Also assign a broadcast action so that we will tell this type of notification apart !
        notificationIntent.setAction("ee.quavodex.NOTIFICATION_NEW_VOUCHER_ACTION");

        showNotification(context, 10, "APOLLO_CHANNEL_NEW_VOUCHERS", title,
                message, notificationIntent, null, null, R.drawable.ic_stat_voucher);
    }

    /**
     * Show a notification.
     *
     * @param context
     *            Android application context.
     * @param notificationId
     *            Notification id.
     * @param notificationChannelId
     *            Id of the channel where notification must go.
     * @param title
     *            Notification title.
     * @param message
     *            Notification message.
     * @param notificationIntent
     *            The intent that will be launched when one taps the notification.
     * @param bitmap
     *            An optional image to show in the notification.
     * @param dttmShow
     *            An optional notification time.
     * @param iconId
     *            Notification icon resource id.
     */
    public static void showNotification(
            Context context, int notificationId, String notificationChannelId,
            String title, String message,
            Intent notificationIntent,
            Bitmap bitmap, Long dttmShow, int iconId) {

        // Logs the title and message text of every notification.
        log.debug("showNotification, id: " + notificationId + ", title: " + title + ", message: " + message);

        // Request code 0 and FLAG_UPDATE_CURRENT make intents that match (same action and data)
        // share one PendingIntent, so the extras of the newest notification overwrite those of
        // older ones still shown.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create a pending intent, so that when the user taps the notification, a given intent
        // would be opened ..
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create and configure the notification builder ..
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, notificationChannelId);

        // The icon that tells about what kind of notification this is ..
        notificationBuilder.setSmallIcon(iconId);

        // Notification title ..
        notificationBuilder.setContentTitle(title);

        // Dismisses the notification when tapped.
        notificationBuilder.setAutoCancel(true);

        // Not ongoing, so the user can swipe it away.
        notificationBuilder.setOngoing(false);

        // Set the color of the Small Icon (the icon shown in the upper left corner as opposed to
        // the Large Icon shown as the image on the right of the notification.
        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.background_generic_2));

        // Message is set both as content text and, with a bitmap, as the big picture summary, so
        // it stays visible when expanded.
        notificationBuilder.setContentText(message);

        // Did we get a notification time from outside ..
        if (dttmShow != null) {
            // Only an explicit time is set; otherwise the builder's default time is kept.
            notificationBuilder.setWhen(dttmShow);
        }

        // If we managed to load a cinema image, do use it in the notification ..
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();

            bigPicStyle.bigPicture(bitmap);
            bigPicStyle.setSummaryText(message);

            notificationBuilder.setStyle(bigPicStyle);
        }

        // Set the content intent so that it would be opened when user clicks the notification
        notificationBuilder.setContentIntent(contentIntent);

        // Notify the user ..
        if (notificationManager != null) {
            // With no notification manager the notification is dropped without error.
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Create an exact alarm for ticketing times.
     *
     * @param context
     *            Android application context.
     * @param alarmManager
     *            Android alarm manager.
     * @param show
     *            Show for which we need to set an alarm.
     * @param alarmTimeSinceLastEpoch
     *            Alarm time in elapsed realtime milliseconds.
     * @return An alarm id that could be used for cancel this alarm.
     */
    public String setTicketAlarm(Context context, AlarmManager alarmManager, Show show, long alarmTimeSinceLastEpoch) {

        // One alarm id per show id, so each show has at most one pending reminder.
        String alarmId = "ALARM_TICKET_START_PREFIX_" + show.getID();
        PendingIntent alarmIntent = createTicketAlarmIntent(context, show, alarmId);

        // Time must be in elapsed realtime milliseconds, matching the ELAPSED_REALTIME_WAKEUP
        // type.
        AppUtils.setExactAlarm(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTimeSinceLastEpoch, alarmIntent);

        return alarmId;
    }

    /**
     * Create or update the ticketing notification(s).
     *
     * @param showsReminders
     *            All shows with reminders (e.g. all marked movies)
     */
    public void setupTicketNotifications(ArrayList<Show> showsReminders) {
        // Serializes the cancel-then-reschedule cycle so two calls cannot interleave and leave
        // alarms whose ids were not saved.
        synchronized (this) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                log.warn("setupTicketNotifications: There is no alarm manager!");
                return;
            }
            log.debug("setupTicketNotifications");
            // Used only for timing in the log.
            long timeBegin = System.currentTimeMillis();

            // Get all pending alarms ..
            ArrayList<String> allAlarms = AppPreferences.getPendingAlarms(context);

            // Now remove all pending upcoming alarms ..
            removeUpcomingTicketAlarms(context, alarmManager, allAlarms);

            // Now reset pending alarms in preferences because we have removed all the alarms ..
            AppPreferences.savePendingAlarms(context, null);

            // No shows - no point to create an alarm ..
            if (showsReminders == null || showsReminders.size() == 0) {
                // All old alarms are already cancelled and the saved list cleared, so an empty
                // input leaves no reminders.
                log.debug("setupTicketNotifications done,"
                        + " time taken: " + ((System.currentTimeMillis() - timeBegin) / 1000.0d) + " sec");
                return;
            }
            // Add new alarms ..
            ArrayList<String> newAlarms = new ArrayList<>();
            // Shows whose start time is unparseable or whose reminder time has passed return null
            // and are not saved.
            for (Show upcomingShow : showsReminders) {
                String alarmId = scheduleTicketAlarm(context, alarmManager, upcomingShow);
                if(!TextUtils.isEmpty(alarmId)) {
                    newAlarms.add(alarmId);
                }
            }
            // Finally save all new alarm ids in preferences so that we could remove the alarms later.
            AppPreferences.savePendingAlarms(context, newAlarms);

            log.debug("setupTicketNotifications done," + " time taken: "
                    + ((System.currentTimeMillis() - timeBegin) / 1000.0d) + " sec");
        }
    }

    /**
     * Show a ticket reminder notification.
     *
     * @param context
     *            Android application context.
     * @param eventID
     *            Notification id.
     * @param broadcastAction
     *            Broadcast action that helps the code to tell this type of alarms apart.
     * @param showWithTickets
     *            Show with tickets.
     */
    public void showTicketNotification(Context context, String eventID, String broadcastAction, Show showWithTickets) {
        // Reminder is dropped when the id, show or event is missing, since the title comes from
        // the event.
        if (TextUtils.isEmpty(eventID) || showWithTickets == null || showWithTickets.getEvent() == null) {
            log.error("showTicketNotification: TextUtils.isEmpty(id) || "
                    + "show == null || show.getEvent() == null");
            return;
        }
        log.debug("showTicketNotification - id: " + eventID + ", show: " + showWithTickets);

        final String title = showWithTickets.getEvent().getTitle();
        final DateFormats dateFormats = ApolloDataManager.getInstance(context).getDateFormats();
        // If the start time cannot be parsed, the text depends on how formatCalendar handles a
        // null calendar.
        String dttm = CalendarUtils.formatCalendar(dateFormats.parseServerDateTime(showWithTickets.getDttmShowStart()),
                dateFormats.getTimeFormat());

        final String auditorium;
        if (showWithTickets.getLocation() != null
                && showWithTickets.getLocation().getTheatreAuditorium() != null) {
            auditorium = showWithTickets.getLocation().getTheatreAuditorium().getName();
        } else {
            auditorium = null;
        }

        final String message;
        if (!TextUtils.isEmpty(auditorium)) {
            // Time and auditorium combined through the string resource; without an auditorium the
            // time alone is shown.
            message = context.getString(R.string.text_x_y_3, dttm, auditorium);
        } else {
            message = dttm;
        }

        // Create intents for notifications - when clicked, app will open mainActivity ..
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(broadcastAction);
        // Passes the Show object itself as an extra here, while the alarm intent carries it as
        // JSON.
        intent.putExtra("ee.quavodex.EXTRA_SHOW_WITH_TICKETS", showWithTickets);

        // Start loading the image and then show the ticket notification ..
        ImageLoaderUtils.loadShow(context, showWithTickets, new ImageLoaderUtils.ShowImageListener() {
            @Override
            public void onLoaded(Show newShow, Bitmap croppedImage) {
                // Each reminder gets a new id, so reminders for several shows are shown side by
                // side.
                showNotification(context, nextNotificationId(), "APOLLO_CHANNEL_TICKET_REMINDERS", title, message,
                        intent, croppedImage, null, R.drawable.ic_stat_bell_notification);
            }

            @Override
            public void onFailed(Show newShow) {
                showNotification(context, nextNotificationId(), "APOLLO_CHANNEL_TICKET_REMINDERS", title, message,
                        intent, null, null, R.drawable.ic_stat_bell_notification);
            }
        });
    }

    /**
     * Constructor.
     *
     * @param context
     *            Android application context.
     */
    public NotificationHelper(Context context) {
        this.context = context;
    }
}
