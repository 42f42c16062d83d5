/*
 * Opens the coming-soon page from the main activity, checks which films the list shows, narrows it
 * with the toolbar search, and clicks a card to check the intent for EventDetailsActivity. A
 * second test calls AppUtils.sortPrintsByRelease directly on prints built from JSON, with no
 * activity involved.
 */
package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.EventDetailsActivity;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.dto.FilmPrint;
import ee.quavodex.util.AppUtils;
import ee.syrenor.network.api.markus.dto.Event;

import java.util.ArrayList;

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
        // Page 2 is the coming-soon page, as DrawerFragmentTest also expects.
        activity.showDrawerPage(2);
        settle(2000);
        RecyclerView list = activity.findViewById(R.id.recycler_coming_soon);
        String shown = texts(list);
        // "Orbit Nine" must be absent from this list.
        assertTrue(shown, shown.contains("Winter Market") && shown.contains("Paper Kites") && !shown.contains("Orbit Nine"));

        SearchView search = (SearchView) activity.getToolbar().getMenu().findItem(R.id.menu_search).getActionView();
        // false sets the text without submitting; the lowercase query matching "Winter Market"
        // shows the filter ignores case.
        search.setQuery("winter", false);
        settle(500);
        shown = texts(list);
        assertTrue(shown, shown.contains("Winter Market") && !shown.contains("Paper Kites"));

        // findViewById returns the first card in the tree; after the search that is the searched
        // film, expected as event 3004.
        list.findViewById(R.id.card_film_print).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3004L, started.getLongExtra("ee.quavodex.EXTRA_EVENT_ID", 0));
        // The film is opened without a show ID, unlike a screening.
        assertFalse(started.hasExtra("ee.quavodex.EXTRA_SHOW_ID"));
    }

    /**
     * The Event is parsed from JSON by Gson, so fields the JSON leaves out stay unset; the third
     * argument is null.
     */
    private static FilmPrint print(String id, String eventJson) {
        return new FilmPrint(id, new Gson().fromJson(eventJson, Event.class), null);
    }

    /** Films the server sends without a local release date or a title still sort, newest release first. */
    @Test
    public void printsSortByReleaseWithoutLocalReleaseDateOrTitle() {
        ArrayList<FilmPrint> list = new ArrayList<>();
        list.add(print("3", "{\"dtLocalRelease\": \"2024-05-01T00:00:00\", \"ShowDates\": [{\"dttmFirstShowStart\": \"2024-05-02T18:00:00\"}]}"));
        list.add(print("1", "{\"Title\": \"Old\", \"ShowDates\": [{\"dttmFirstShowStart\": \"2020-01-01T18:00:00\"}]}"));
        list.add(print("2", "{\"Title\": \"New\", \"dtLocalRelease\": \"2024-05-01T00:00:00\", \"ShowDates\": [{\"dttmFirstShowStart\": \"2024-05-02T18:00:00\"}]}"));
        AppUtils.sortPrintsByRelease(list);
        // Prints 3 and 2 share one release and first show, so 3 before 2 keeps their insertion
        // order. Print 1 has no release date and only a 2020 first show, so it is last.
        assertEquals("3 2 1", list.get(0).getId() + " " + list.get(1).getId() + " " + list.get(2).getId());
    }
}
