package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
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
    private static Intent payByCard() throws Exception {
        Intent seats = Purchase.seatsIntent(1);
        Activity review = Robolectric.buildActivity(ReviewCartActivity.class,
                new Intent(seats).setClassName(seats.getComponent().getPackageName(), ReviewCartActivity.class.getName())).setup().get();
        settle(1500);
        ((EditText) review.findViewById(R.id.input_review_cart_email)).setText("guest@example.com");
        review.findViewById(R.id.button_review_cart_buy).performClick();
        settle(1500);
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
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setInstanceFollowRedirects(false);
        String location = c.getHeaderField("Location");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
        settle(1500);
    }

    @Test
    public void unpaidCardPaymentShowsFailure() throws Exception {
        Intent pay = payByCard();
        assertEquals(PaymentBrowserActivity.class.getName(), pay.getComponent().getClassName());
        Activity browser = Robolectric.buildActivity(PaymentBrowserActivity.class, pay).setup().get();
        settle(500);
        openPaymentPage(browser);
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(browser.getString(R.string.title_payment_failed)));
    }

    @Test
    public void paidCardPaymentOpensMyTickets() throws Exception {
        Intent pay = payByCard();
        Activity browser = Robolectric.buildActivity(PaymentBrowserActivity.class, pay).setup().get();
        settle(500);
        server.markPaid(Purchase.cart(pay).getGUID());
        openPaymentPage(browser);
        settle(1500);
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(ee.quavodex.activity.MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("ee.quavodex.EXTRA_SHOW_WITH_TICKETS"));
    }
}
