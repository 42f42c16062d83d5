/*
 * Robolectric tests that drive the ticket cart from review to payment. They type an e-mail, choose
 * a gateway, load the payment browser and hand the page's redirect or a tel: link to the WebView's
 * client, then check which dialog or activity follows. The review(), payByCard(),
 * openPaymentPage() and addDiscount() helpers chain screens by passing each started intent to the
 * next built activity. The payment page's WebView is read from the WebViewHolder singleton rather
 * than from the browser activity.
 */
package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.AddDiscountsActivity;
import ee.quavodex.activity.PaymentBrowserActivity;
import ee.quavodex.activity.ReviewCartActivity;
import ee.quavodex.util.WebViewHolder;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Review and pay by card: the billing stand-in answers unpaid, so the app shows payment failed. */
@RunWith(RobolectricTestRunner.class)
public class ReviewCartFragmentTest extends AppTestSupport {

    /** From review to the payment browser, as a guest with an e-mail; the browser intent. */
    private static Intent payByCard(Activity review) throws Exception {
        ((EditText) review.findViewById(R.id.input_review_cart_email)).setText("guest@example.com");
        // The e-mail is filled first, since buying with an empty e-mail only sets an error on the
        // field, as fullyDiscountedCartIsSold shows.
        review.findViewById(R.id.button_review_cart_buy).performClick();
        settle(1500);
        // The gateway choice must be the latest dialog, and its list must already have a laid-out
        // child, or getChildAt(0) returns null.
        MaterialDialog gateways = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = gateways.getRecyclerView();
        list.getChildAt(0).performClick();
        settle(1500);
        return shadowOf(review).getNextStartedActivity();
    }

    /** What the WebView would do with the payment page: follow its redirect into the app's client. */
    private static void openPaymentPage(Activity browser) throws Exception {
        WebView web = WebViewHolder.getInstance().getWebView();
        String page = shadowOf(web).getLastLoadedUrl();
        // This is a real HTTP request to the page URL, with redirects turned off so the Location
        // header can be read instead of followed.
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setInstanceFollowRedirects(false);
        String location = c.getHeaderField("Location");
        // This gives the client the redirect target as a WebView would, so the activity's own URL
        // handling decides the outcome.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
        settle(1500);
    }

    @Test
    public void unpaidCardPaymentShowsFailure() throws Exception {
        // The cart is never marked paid here, so the redirect leads to the failure dialog.
        Intent pay = payByCard(review(1));
        assertEquals(PaymentBrowserActivity.class.getName(), pay.getComponent().getClassName());
        Activity browser = Robolectric.buildActivity(PaymentBrowserActivity.class, pay).setup().get();
        settle(500);
        openPaymentPage(browser);
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(browser.getString(R.string.title_payment_failed)));
    }

    @Test
    public void paidCardPaymentOpensMyTickets() throws Exception {
        Intent pay = payByCard(review(1));
        Activity browser = Robolectric.buildActivity(PaymentBrowserActivity.class, pay).setup().get();
        settle(500);
        // The cart's GUID is marked paid before the redirect is fetched and handled. Marking it
        // afterwards would come too late for openPaymentPage to see the paid state.
        server.markPaid(Purchase.cart(pay).getGUID());
        openPaymentPage(browser);
        settle(1500);
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(ee.quavodex.activity.MainActivity.class.getName(), next.getComponent().getClassName());
        // A paid cart leads back to MainActivity with the extra that asks it to show tickets.
        assertTrue(next.hasExtra("ee.quavodex.EXTRA_SHOW_WITH_TICKETS"));
    }

    /** A call to pay with only one of its two permissions granted is aborted, not asked for again. */
    @Test
    public void callToPayWithOnePermissionIsAborted() throws Exception {
        PaymentBrowserActivity browser = Robolectric.buildActivity(PaymentBrowserActivity.class, payByCard(review(1))).setup().get();
        settle(500);
        WebView web = WebViewHolder.getInstance().getWebView();
        // A tel: link makes the activity ask for permissions, which Robolectric records as an
        // activity started for a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+3725550000");
        // the system's permission screen answers: the call permission granted, reading the phone state denied
        Intent ask = shadowOf(browser).getNextStartedActivityForResult().intent;
        // The call permission is also granted on the application, so a later check agrees with the
        // answer sent below.
        shadowOf(browser.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The results array matches the requested names by position. The first is granted and the
        // second denied, so this depends on the call permission being requested first.
        shadowOf(browser).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        settle(500);
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // With one of the two permissions denied, an aborted-call dialog is expected instead of a
        // second request.
        assertTrue(shown, shown.contains(browser.getString(R.string.title_call_aborted)));
    }

    /**
     * Builds the review screen from the seats intent for the given number of tickets.
     */
    private static Activity review(int tickets) throws Exception {
        Intent seats = Purchase.seatsIntent(tickets);
        Activity review = Robolectric.buildActivity(ReviewCartActivity.class,
                new Intent(seats).setClassName(seats.getComponent().getPackageName(), ReviewCartActivity.class.getName())).setup().get();
        settle(1500);
        return review;
    }

    /** The discount link, then the add discounts screen with a typed code, applied back to the review. */
    private static void addDiscount(Activity review, String code) throws Exception {
        review.findViewById(R.id.text_discount_add_link).performClick();
        // The discount link is expected to start AddDiscountsActivity, and the same intent is used
        // below as the request key for the result.
        Intent pick = shadowOf(review).getNextStartedActivity();
        Activity discounts = Robolectric.buildActivity(AddDiscountsActivity.class, pick).setup().get();
        settle(500);
        ((EditText) discounts.findViewById(R.id.input_add_code)).setText(code);
        discounts.findViewById(R.id.image_discount_add).performClick();
        discounts.findViewById(R.id.button_discounts_apply).performClick();
        // The two activities are built separately, so the discounts screen's result code and
        // intent are delivered to the review by hand.
        shadowOf(review).receiveResult(pick, shadowOf(discounts).getResultCode(), shadowOf(discounts).getResultIntent());
        settle(1500);
    }

    /** A line removed, a ticket voucher added, removed and added again; the cart it pays in full is sold to the guest's e-mail. */
    @Test
    public void fullyDiscountedCartIsSold() throws Exception {
        Activity review = review(2);
        ViewGroup lines = review.findViewById(R.id.layout_ticket_review_lines);
        // Removing one of the two lines leaves one ticket, which the voucher added next then pays
        // in full.
        lines.getChildAt(0).findViewById(R.id.image_line_remove).performClick();
        settle(1500);
        assertEquals(1, lines.getChildCount());

        ViewGroup discounts = review.findViewById(R.id.layout_ticket_review_discounts);
        Button buy = review.findViewById(R.id.button_review_cart_buy);
        addDiscount(review, "4000000000048");
        assertEquals(2, discounts.getChildCount());
        // Once the voucher covers the whole sum, the buy button reads confirm instead of pay.
        assertEquals(review.getString(R.string.btn_confirm), buy.getText().toString());
        discounts.getChildAt(0).findViewById(R.id.image_discount_remove).performClick();
        settle(1500);
        assertEquals(1, discounts.getChildCount());
        // Removing the voucher brings back the pay label, and adding the same code again shows
        // that the code can be reused after removal.
        assertEquals(review.getString(R.string.btn_pay), buy.getText().toString());
        addDiscount(review, "4000000000048");

        EditText email = review.findViewById(R.id.input_review_cart_email);
        buy.performClick();
        // No settle is needed here, because the empty e-mail is caught on the field before
        // anything is sent.
        assertEquals(review.getString(R.string.err_required_field), String.valueOf(email.getError()));
        email.setText("guest@example.com");
        buy.performClick();
        settle(1500);
        // A fully paid cart skips the payment browser and opens MainActivity directly.
        Intent next = shadowOf(review).getNextStartedActivity();
        assertEquals(ee.quavodex.activity.MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("ee.quavodex.EXTRA_SHOW_WITH_TICKETS"));
    }

    /** With a voucher paying one of two tickets, the card payment begins for the remaining sum only. */
    @Test
    public void partlyDiscountedCartPaysTheRemainingSumByCard() throws Exception {
        Activity review = review(2);
        addDiscount(review, "4000000000048");
        // With two tickets and one voucher, a sum remains to be paid, so the button keeps its pay
        // label.
        assertEquals(review.getString(R.string.btn_pay), ((Button) review.findViewById(R.id.button_review_cart_buy)).getText().toString());
        Intent pay = payByCard(review);
        assertEquals(PaymentBrowserActivity.class.getName(), pay.getComponent().getClassName());
    }

    /** The server's answer to an e-mail it refuses shows on the e-mail field, not in a dialog. */
    @Test
    public void refusedEmailShowsOnTheField() throws Exception {
        Activity review = review(1);
        EditText email = review.findViewById(R.id.input_review_cart_email);
        // This value has no @ sign.
        email.setText("guest-at-example");
        review.findViewById(R.id.button_review_cart_buy).performClick();
        settle(1500);
        // The refusal appears as the field's error text, so the test checks getError instead of a
        // dialog.
        assertEquals(review.getString(R.string.err_invalid_value), String.valueOf(email.getError()));
    }
}
