/*
 * Drives the login screen in Robolectric in two settings: as a LoginActivity started with an exit
 * mode and a show extra, and as a page inside MainActivity. Each test fills the two fields and
 * clicks login through logIn. It then checks what the app did: finished with RESULT_OK, started
 * TicketSalesActivity, switched the main page, or showed the failure dialog. Session tokens are
 * read back from AppPreferences to check that both were stored, or that none was. Tests that log
 * in successfully end with a requestAccountInfo call and a settle.
 */
package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.LoginActivity;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.activity.TicketSalesActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.util.AppPreferences;
import ee.syrenor.network.api.markus.dto.Show;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Log in: the login page, its exit modes, the two-step session and the session check. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends AppTestSupport {

    /**
     * Public and static so other tests can log in on any FragmentActivity whose current layout has
     * input_login_username, input_login_password and button_login; if a view is missing,
     * findViewById gives null and the setText or click throws.
     */
    public static void logIn(FragmentActivity activity, String user, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.input_login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.input_login_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        // The click only starts the login, so the settle comes before any caller asserts on its
        // outcome.
        settle(1500);
    }

    /**
     * The intent gets its component set to LoginActivity on the test application, and setup()
     * takes the activity through create, start and resume, so its views exist before logIn fills
     * them.
     */
    private LoginActivity startLogin(int exitMode, Show show) {
        Intent intent = new Intent().putExtra("ee.quavodex.EXTRA_EXIT_MODE", exitMode).putExtra("ee.quavodex.EXTRA_SHOW", show);
        return Robolectric.buildActivity(LoginActivity.class, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
    }

    @Test
    public void logInStartsBothSessionsAndReturns() throws Exception {
        // Exit mode 0 with no show: a good login must finish the activity with RESULT_OK and leave
        // both AppPreferences tokens set.
        LoginActivity activity = startLogin(0, null);
        logIn(activity, "test.user@example.com", "secret123");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(AppPreferences.getSessionToken(activity));
        assertNotNull(AppPreferences.getSessionTokenMagento(activity));
        ApolloDataManager.getInstance(activity).requestAccountInfo("test");
        settle(1000);
    }

    @Test
    public void wrongPasswordShowsLoginFailed() throws Exception {
        LoginActivity activity = startLogin(0, null);
        logIn(activity, "test.user@example.com", "wrong");
        // A wrong password keeps the activity open and stores no session token.
        assertTrue(!activity.isFinishing());
        // The dialog's ARG_MESSAGE argument must hold the wrong-credentials string.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ee.quavodex.LoginFragment.TAG_LOGIN_FAILED");
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.err_login_wrong_credentials), dialog.getArguments().getString("ee.syrenor.ARG_MESSAGE"));
        assertNull(AppPreferences.getSessionToken(activity));
    }

    @Test
    public void exitModeTwoGoesOnToTicketSales() throws Exception {
        // An empty JSON object gives a Show with every field at its default, which is enough to
        // fill EXTRA_SHOW.
        Show show = new com.google.gson.Gson().fromJson("{}", Show.class);
        LoginActivity activity = startLogin(2, show);
        logIn(activity, "test.user@example.com", "secret123");
        // In exit mode 2 the next started intent targets TicketSalesActivity, and the login
        // activity finishes as well.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketSalesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        ApolloDataManager.getInstance(activity).requestAccountInfo("test");
        settle(1000);
    }

    @Test
    public void loginPageInMainOpensProfile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        // While logged out, drawer item 3 leads to page 9, and logIn works there, so that page
        // holds the login views; after logging in, the same activity is on page 3.
        main.selectDrawerItem(3);
        settle(500);
        assertEquals(9, main.getPage());
        logIn(main, "test.user@example.com", "secret123");
        assertEquals(3, main.getPage());
        ApolloDataManager.getInstance(main).requestAccountInfo("test");
        settle(1000);
    }

    @Test
    public void staleSessionSendsBackToLogin() throws Exception {
        // The token is stored before MainActivity starts, so the activity finds a session the
        // server does not accept.
        AppPreferences.setSessionToken(org.robolectric.RuntimeEnvironment.getApplication(), "stale");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1500);
        Intent next;
        // Other intents may be queued before the login one, so the loop pops them until one
        // targets LoginActivity; if the queue runs out first, next is null and assertNotNull
        // fails.
        do {
            next = shadowOf(controller.get()).getNextStartedActivity();
        } while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        // The login is started with EXTRA_AFTER_SESSION_INVALIDATION true, and the stored token
        // has been cleared.
        assertTrue(next.getBooleanExtra("ee.quavodex.EXTRA_AFTER_SESSION_INVALIDATION", false));
        assertNull(AppPreferences.getSessionToken(controller.get()));
    }
}
