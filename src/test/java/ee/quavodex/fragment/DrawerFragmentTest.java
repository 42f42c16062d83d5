package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Log out: the drawer's logout ends both sessions and resets the main content. */
@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest extends AppTestSupport {

    @Test
    public void logoutEndsBothSessionsAndResetsMainContent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        main.selectDrawerItem(3);
        settle(300);
        LoginFragmentTest.logIn(main, "test.user@example.com", "secret123");
        assertEquals(3, main.getPage());
        View logout = main.findViewById(R.id.layout_help_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        settle(1500);
        assertNull(AppPreferences.getSessionToken(main));
        assertNull(AppPreferences.getSessionTokenMagento(main));
        assertEquals(1, main.getPage());
        assertEquals(View.GONE, logout.getVisibility());
    }
}
