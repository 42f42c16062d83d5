/*
 * Checks the reminder alarms the app schedules and what their notifications open. Both tests work
 * through app(), so alarms, notifications and stores are all read from that one context. fire
 * delivers an alarm's saved broadcast to AlarmBroadcastReceiver and returns the tap intent of the
 * newest notification. Each test feeds that intent to a new MainActivity and checks the page and
 * what it starts. The voucher test logs in first and logs out in finally, so later tests start
 * without an account.
 */
package ee.quavodex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ee.quavodex.AppTestSupport;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.activity.MyTicketDetailsActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.fragment.MyTicketsFragmentTest;
import ee.quavodex.request.TicketStore;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Reminders: ticket and voucher expiry alarms, their notifications and taps, and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends AppTestSupport {

    /** The process-wide data manager keeps the first application it saw, as in one app process. */
    private static Context app() {
        return ApolloDataManager.getInstance(RuntimeEnvironment.getApplication()).getContext();
    }

    private static List<ScheduledAlarm> alarms() {
        // Robolectric's shadow lists every alarm set on the manager in the app's context.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Takes the broadcast the alarm would send from its PendingIntent and hands it straight to the
     * receiver; the settle lets the notification get posted. The last notification in the list is
     * taken as the one this alarm made.
     */
    private static Intent fire(ScheduledAlarm alarm) throws Exception {
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        new AlarmBroadcastReceiver().onReceive(app(), broadcast);
        settle(1000);
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void bootSetsTicketReminderWhoseNotificationOpensTheTicket() throws Exception {
        // The fixture show with tickets goes into the ticket store first, so the boot receiver has
        // a ticket to set a reminder for.
        TicketStore.getInstance(app()).addTickets(MyTicketsFragmentTest.guestShow(), null);
        settle(300);
        new SystemBootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Advances the main looper 28 seconds so that work the boot receiver posts with a delay
        // runs before the alarms are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        settle(1000);
        // The reminder is picked by the suffix of its action, which ends with the show's id
        // 120020. get throws if no such alarm was set.
        ScheduledAlarm reminder = alarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getAction().endsWith("ALARM_TICKET_START_PREFIX_120020")).findFirst().get();
        // An elapsed-realtime wakeup alarm counts through sleep and wakes the device to fire.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, reminder.getType());

        Intent tap = fire(reminder);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The ticket tap opens page 4, and MainActivity then starts the ticket details for the
        // show id the tap carries.
        assertEquals(4, main.getPage());
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(MyTicketDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(120020, details.getLongExtra("ee.quavodex.EXTRA_SHOW_WITH_TICKETS_ID", 0));
    }

    @Test
    public void loyaltyStatusSetsVoucherExpiryAlarmsWhoseNotificationOpensTheAccount() throws Exception {
        ApolloDataManager dm = ApolloDataManager.getInstance(app());
        // Logs the test user in, so the loyalty status request has an account.
        dm.requestAccountData("test.user@example.com", "secret123", "login");
        settle(1500);
        try {
            dm.requestLoyaltyStatus("loyalty", false);
            settle(1500);
            List<ScheduledAlarm> expiry = alarms();
            // Other alarms, such as ticket reminders, are dropped; the stub account's status
            // yields two voucher expiries.
            expiry.removeIf(a -> !shadowOf(a.operation).getSavedIntent().getAction().contains("VOUCHER_EXPIRATION"));
            assertEquals(2, expiry.size());

            Intent tap = fire(expiry.get(0));
            assertEquals("ee.quavodex.NOTIFICATION_EXPIRATION_VOUCHER_ACTION", tap.getAction());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
            // The voucher tap opens page 3, the account.
            assertEquals(3, main.getPage());
        } finally {
            // Logging out in finally leaves the shared data manager without an account, even when
            // an assertion fails.
            dm.onLoggedOut("test", false);
        }
    }
}
