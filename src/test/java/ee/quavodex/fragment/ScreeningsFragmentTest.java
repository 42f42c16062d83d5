/*
 * Lets MainActivity load the schedule, then opens ScreeningsActivity for film print "3001" and
 * checks that its list shows the film. The first tappable show row is tapped, the login prompt
 * that follows is declined with its negative button, and the next started intent must be
 * TicketSalesActivity with a Show of event 3001.
 */
package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.activity.ScreeningsActivity;
import ee.quavodex.activity.TicketSalesActivity;
import ee.syrenor.network.api.markus.dto.Show;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pick a screening: a guest taps a show, is offered login, and goes on without it to ticket sales. */
@RunWith(RobolectricTestRunner.class)
public class ScreeningsFragmentTest extends AppTestSupport {

    @Test
    public void guestPicksScreeningThroughLoginPrompt() throws Exception {
        // Only the launch and its settle are needed here; the activity itself is not kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(3000);
        Intent intent = new Intent().putExtra("ee.quavodex.EXTRA_FILM_PRINT_ID", "3001");
        ScreeningsActivity activity = Robolectric.buildActivity(ScreeningsActivity.class, intent).setup().get();
        settle(300);
        RecyclerView list = activity.findViewById(R.id.recycler_screenings);
        assertTrue(texts(list), texts(list).contains("The Lighthouse Keeper"));

        View show = null;
        // Scans only the rows laid out now and stops at the first with a click listener; if none
        // has one, show stays null and the click throws.
        for (int i = 0; show == null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.layout_screening_container);
            if (row != null && row.hasOnClickListeners()) show = row; // shows whose sales have ended take no taps
        }
        show.performClick();
        settle(300);
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The negative button goes on as a guest, without logging in.
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        settle(300);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketSalesActivity.class.getName(), next.getComponent().getClassName());
        // The show's event ID matches the print ID 3001 that was asked for.
        assertEquals(3001, ((Show) next.getSerializableExtra("ee.quavodex.EXTRA_SHOW")).getEventID());
    }
}
