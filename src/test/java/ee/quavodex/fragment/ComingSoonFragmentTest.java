package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.EventDetailsActivity;
import ee.quavodex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Coming soon: the area's films from the server, sorted by release, searched by title; a tap opens the film. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ComingSoonFragmentTest extends AppTestSupport {

    @Test
    public void comingSoonListsFilmsSearchesAndOpensAFilm() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(2000);
        activity.showDrawerPage(2);
        settle(2000);
        RecyclerView list = activity.findViewById(R.id.recycler_coming_soon);
        String shown = texts(list);
        assertTrue(shown, shown.contains("Winter Market") && shown.contains("Paper Kites") && !shown.contains("Orbit Nine"));

        SearchView search = (SearchView) activity.getToolbar().getMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("winter", false);
        settle(500);
        shown = texts(list);
        assertTrue(shown, shown.contains("Winter Market") && !shown.contains("Paper Kites"));

        list.findViewById(R.id.card_film_print).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3004L, started.getLongExtra("ee.quavodex.EXTRA_EVENT_ID", 0));
        assertFalse(started.hasExtra("ee.quavodex.EXTRA_SHOW_ID"));
    }
}
