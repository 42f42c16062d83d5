/*
 * Starts MainActivity on its schedule page against the stub server and checks what it shows. One
 * test reads the film list for days picked in the date dialog and what a tap on a film starts. The
 * other checks the news carousel after a second area is picked from the toolbar, and what a tap on
 * a news page starts. pickDate opens the filter menu and finds the date list inside the dialog
 * with findRecycler. It then clicks the day at an index and returns that day's label for the title
 * check. A fixed screen configuration applies to every test in the class.
 */
package ee.quavodex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.EventDetailsActivity;
import ee.quavodex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Now showing: the area's films for a day from the server, the news carousel (also after an area change), the date chooser and a tap on a film. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScheduleFragmentTest extends AppTestSupport {

    @Test
    public void nowShowingListsTheDaysFilmsWithNewsAndOpensAFilm() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds lets the schedule and news requests both answer before the views are read.
        settle(3000);
        RecyclerView list = activity.findViewById(R.id.recycler_schedule);
        ViewPager news = activity.findViewById(R.id.pager_ads);
        // The starting area's news adapter has two pages.
        assertEquals(2, news.getAdapter().getCount());

        // Tomorrow both Tallinn films play, whatever the time now; day 11 is past Paper Kites' run
        // of ten days, within The Lighthouse Keeper's.
        String day = pickDate(activity, 1);
        String shown = texts(list);
        assertTrue(shown, shown.contains("The Lighthouse Keeper") && shown.contains("Paper Kites"));
        assertFalse(shown, shown.contains("Orbit Nine") || shown.contains("Winter Market"));
        day = pickDate(activity, 11);
        shown = texts(list);
        assertTrue(shown, shown.contains("The Lighthouse Keeper") && !shown.contains("Paper Kites"));
        // The toolbar title has to contain the chosen day's label without its first word, that is
        // the text after the first space.
        assertTrue(activity.getToolbar().getTitle().toString(), activity.getToolbar().getTitle().toString().contains(day.substring(day.indexOf(' ') + 1)));

        // The first film card in the list is clicked, and EventDetailsActivity gets event id 3001
        // and a show id.
        list.findViewById(R.id.card_film_print).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3001L, started.getLongExtra("ee.quavodex.EXTRA_EVENT_ID", 0));
        assertTrue(started.hasExtra("ee.quavodex.EXTRA_SHOW_ID"));
    }

    @Test
    public void anotherAreaShowsAndOpensItsNews() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(3000);
        activity.getToolbar().performClick();
        settle(200);
        RecyclerView areas = activity.findViewById(R.id.recycler_areas);
        // The second row of the area list picks another area, and the long settle lets its
        // schedule and news load.
        areas.getChildAt(1).performClick();
        settle(3000);
        // Tartu's one article replaces Tallinn's two pages; it opens its link.
        ViewPager news = activity.findViewById(R.id.pager_ads);
        assertEquals(1, news.getChildCount());
        news.getChildAt(0).performClick();
        // The article's link is started through a chooser, so the real intent is read from
        // EXTRA_INTENT.
        Intent opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.example.org/3d-week", opened.getDataString());
    }

    /** Picks the day at index in the date chooser; answers its label. */
    private static String pickDate(MainActivity activity, int index) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The date list is found by type, not by id, by searching the dialog's views depth first.
        RecyclerView dates = findRecycler(dialog.getWindow().getDecorView());
        // Scrolling first lays out the row at index, because findViewHolderForAdapterPosition
        // answers only for rows that are bound.
        dates.scrollToPosition(index);
        settle(200);
        View item = dates.findViewHolderForAdapterPosition(index).itemView;
        // The label is the item's text, trimmed and read before the click.
        String day = texts(item).trim();
        item.performClick();
        settle(500);
        return day;
    }

    /**
     * Returns the view itself if it is a RecyclerView, or else the first one found among its
     * children in order. Returns null when the tree has none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
