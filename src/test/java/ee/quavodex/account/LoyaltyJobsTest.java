/*
 * Drives the main activity's account screen through its loyalty features and checks what each one
 * shows: a bitmap in the personal code image, program names and voucher rows as text, a started
 * voucher-details activity with a bitmap code, and posted notifications with scheduled alarms.
 * Each test opens the account through AccountFragmentTest.openAccount, picks a tab by index, calls
 * settle, then reads views. The tab is selected before settle, so the reads see that tab's
 * content.
 */
package ee.quavodex.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Loyalty and vouchers: the personal code QR, the loyalty tab, voucher details, voucher notifications.
 * MyVouchersActivity is opened from nowhere in the app, so it has no job here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoyaltyJobsTest extends AppTestSupport {

    @Test
    public void personalCodeShowsQr() throws Exception {
        MainActivity main = AccountFragmentTest.openAccount();
        // Tab 0 holds the personal code image; tab 1 holds the loyalty list the other tests read.
        main.getAccountFragment().selectTab(0);
        settle(2500);
        ImageView qr = main.findViewById(R.id.image_personal_id_code_qr);
        // Only a BitmapDrawable passes, so a drawable of another type or no drawable at all fails.
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void loyaltyTabShowsStatusAndMemberships() throws Exception {
        MainActivity main = AccountFragmentTest.openAccount();
        settle(1000);
        // The memberships container is read before any tab is selected, on whichever tab the
        // account opens with.
        assertTrue(texts(main.findViewById(R.id.container_personal_id_loyalty_programs)).contains("Cinema Club"));
        main.getAccountFragment().selectTab(1);
        settle(1500);
        String list = texts(main.findViewById(R.id.recycler_account_loyalty));
        // The expected text relies on texts ending each view's text with a newline, and on amounts
        // in the comma-decimal form "42,50 €". The whole list is the failure message.
        assertTrue(list, list.contains("Club gift card\n42,50 € of 100,00 €\nLV-0001\n") && list.contains("Cinema ticket\n3 of 10\nDrink\n4 of 10\n"));
    }

    @Test
    public void voucherDetailsShowCode() throws Exception {
        MainActivity main = AccountFragmentTest.openAccount();
        main.getAccountFragment().selectTab(1);
        settle(1500);
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.recycler_account_loyalty);
        android.content.Intent started = null;
        // The loop stops at the first row whose clicks start an activity, so later rows are never
        // clicked.
        for (int i = 0; i < list.getChildCount() && started == null; i++) {
            clickAll(list.getChildAt(i));
            started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(started);
        // The details activity is built from the captured intent, so it receives exactly the
        // extras the list row sent.
        ee.quavodex.activity.VoucherDetailsActivity details = Robolectric.buildActivity(ee.quavodex.activity.VoucherDetailsActivity.class, started).setup().get();
        settle(1500);
        ImageView code = details.findViewById(R.id.imageQrCode);
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Depth-first: a view's own listener fires before its children are visited, and a view without
     * listeners is skipped while its children are still searched.
     */
    private static void clickAll(android.view.View v) {
        if (v.hasOnClickListeners()) v.performClick();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) clickAll(((android.view.ViewGroup) v).getChildAt(i));
        }
    }

    @Test
    public void loyaltyStatusSetsUpVoucherNotifications() throws Exception {
        MainActivity main = AccountFragmentTest.openAccount();
        main.getAccountFragment().selectTab(1);
        settle(1500);
        android.app.NotificationManager nm = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.AlarmManager am = (android.app.AlarmManager) main.getSystemService(android.content.Context.ALARM_SERVICE);
        // One entry each is enough; both are read after only showing tab 1, with no further
        // action.
        assertTrue(org.robolectric.Shadows.shadowOf(nm).getAllNotifications().size() > 0);
        assertTrue(org.robolectric.Shadows.shadowOf(am).getScheduledAlarms().size() > 0);
    }
}
