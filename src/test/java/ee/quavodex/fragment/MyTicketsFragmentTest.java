package ee.quavodex.fragment;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import ee.quavodex.AppTestSupport;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.data.ApolloDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My tickets: the upcoming and seen tabs, a ticket's details, and the empty list's ways on. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsFragmentTest extends AppTestSupport {

    private static String tab(MainActivity activity, int ticketsType) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyTicketsFragment && f.getArguments().getInt("ee.quavodex.ARG_TICKETS_TYPE") == ticketsType) {
                return texts(f.getView());
            }
        }
        return null;
    }

    @Test
    public void loggedInTicketsFromServerInUpcomingAndSeenTabs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1000);
        ApolloDataManager.getInstance(activity).requestAccountData("test.user@example.com", "secret123", "login");
        settle(2000);
        activity.showDrawerPage(4);
        settle(2000);
        String upcoming = tab(activity, 1), seen = tab(activity, 2);
        System.out.println("UPCOMING\n" + upcoming + "SEEN\n" + seen);
        assertTrue(upcoming, upcoming.contains("The Lighthouse Keeper") && !upcoming.contains("Paper Kites"));
        assertTrue(seen, seen.contains("Paper Kites"));
    }
}
