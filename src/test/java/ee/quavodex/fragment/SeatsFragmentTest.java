/*
 * Builds a two-ticket cart through Purchase.seatsIntent and opens SeatsActivity with it. It then
 * checks the countdown text and the seat map bitmap. A tap on the map is sent as raw down and up
 * events, and the cart read from the server before and after must differ. Confirm then leads to
 * ReviewCartActivity.
 */
package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.ReviewCartActivity;
import ee.quavodex.activity.SeatsActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Seats: the seat map from the server, seats moved by a tap, the cart's countdown, on to review. */
@RunWith(RobolectricTestRunner.class)
public class SeatsFragmentTest extends AppTestSupport {

    @Test
    public void tapMovesSeatsThenReview() throws Exception {
        Intent intent = Purchase.seatsIntent(2);
        String guid = Purchase.cart(intent).getGUID();
        SeatsActivity activity = Robolectric.buildActivity(SeatsActivity.class, intent).setup().get();
        settle(1500);
        String timer = ((TextView) activity.findViewById(R.id.text_timer)).getText().toString();
        // The pattern matches 14 or 15 minutes with any seconds, such as "14:58" or "15:00", so
        // the countdown starts near fifteen minutes.
        assertTrue(timer, timer.matches("1[45]:\\d\\d"));
        PhotoView map = activity.findViewById(R.id.image_seats);
        assertNotNull(((BitmapDrawable) map.getDrawable()).getBitmap());

        String before = Purchase.markusBody("shoppingcarts/" + guid + "?Include=All");
        // The tap point is the map's horizontal middle, three quarters down; a 480 by 800 map
        // gives x 240, y 600.
        float x = map.getWidth() / 2f, y = map.getHeight() * 0.75f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper 400 ms runs work the tap left waiting on a delay before the
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle(1500);
        // The server's cart body must change, so the tap moved seats on the server, not only on
        // screen.
        assertNotEquals(before, Purchase.markusBody("shoppingcarts/" + guid + "?Include=All"));

        activity.findViewById(R.id.button_tickets_confirm).performClick();
        settle(1000);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewCartActivity.class.getName(), review.getComponent().getClassName());
    }
}
