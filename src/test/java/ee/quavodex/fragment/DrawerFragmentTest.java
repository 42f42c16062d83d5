/*
 * Clicks each drawer item on the main activity and checks the page number and the fragment in the
 * content container, first logged out, then after logging in through ApolloDataManager. The second
 * test logs in through the login page, presses logout, and checks both stored session tokens, the
 * page and the logout item.
 */
package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import androidx.fragment.app.Fragment;
import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.account.AccountFragment;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.schedule.ScheduleFragment;
import ee.quavodex.util.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer opens each page (logged out, the profile is the login page; without Play services the map is
 * PlayServicesFragment), and its logout ends both sessions and resets the main content. */
@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest extends AppTestSupport {

    @Test
    public void drawerOpensEachPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1500);
        // items, pages and fragments are parallel: item i must lead to pages[i] and an instance of
        // fragments[i]. Index 1, my profile, gives page 9 and LoginFragment while logged out.
        int[] items = {R.id.layout_soon_in_theatre_item, R.id.layout_my_profile_item, R.id.layout_my_tickets_item,
                R.id.layout_settings, R.id.layout_club_terms, R.id.layout_shops_cinemas, R.id.layout_schedule};
        int[] pages = {2, 9, 4, 7, 10, 12, 1};
        Class<?>[] fragments = {ComingSoonFragment.class, LoginFragment.class, MyTicketsParentFragment.class,
                SettingsFragment.class, TermsFragment.class, PlayServicesFragment.class, ScheduleFragment.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            settle(300);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
            assertEquals(pages[i], activity.getPage());
            // A non-null view means the fragment was created as far as its view.
            assertTrue(page + " for item " + i, fragments[i].isInstance(page) && page.getView() != null);
        }
        ApolloDataManager.getInstance(activity).requestAccountData("test.user@example.com", "secret123", "login");
        settle(1500);
        activity.findViewById(R.id.layout_my_profile_item).performClick();
        settle(1500);
        // After login the same item gives page 3 with AccountFragment, not the page 9 login page.
        assertEquals(3, activity.getPage());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container) instanceof AccountFragment);
        // My profile fades the toolbar out over its header; the next page has it in its colour again
        activity.findViewById(R.id.layout_settings).performClick();
        settle(300);
        // The cast needs the toolbar background to be a ColorDrawable.
        assertEquals(activity.getColor(R.color.colorPrimary), ((ColorDrawable) activity.getToolbar().getBackground()).getColor());
    }

    @Test
    public void logoutEndsBothSessionsAndResetsMainContent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        main.selectDrawerItem(3);
        settle(300);
        LoginFragmentTest.logIn(main, "test.user@example.com", "secret123");
        // Logging in from the login page leaves the activity on page 3.
        assertEquals(3, main.getPage());
        View logout = main.findViewById(R.id.layout_help_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        settle(1500);
        // Both session tokens must be cleared.
        assertNull(AppPreferences.getSessionToken(main));
        assertNull(AppPreferences.getSessionTokenMagento(main));
        // Page 1 is the schedule page, as the first test's mapping shows.
        assertEquals(1, main.getPage());
        // The logout item is hidden again, as before login.
        assertEquals(View.GONE, logout.getVisibility());
    }
}
