/*
 * Opens the login screen and hosts a single LoginFragment in the generic container. The static
 * starters put the exit mode, session-invalidation flag and optionally an event and show into the
 * intent. onCreate reads those extras back and passes them unchanged to the fragment factory.
 */
package ee.quavodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.fragment.BaseFragment;
import ee.quavodex.fragment.LoginFragment;

public class LoginActivity extends BaseActivity {

    /**
     * A fragment already found under the tag means the FragmentManager restored it on recreation,
     * so it returns instead of stacking a second login form on top.
     */
    private void showLoginFragment(boolean afterSessionInvalidation, String username, Event event, Show show, int exitModeForTickets) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        LoginFragment loginFragment = (LoginFragment) fragmentManager.findFragmentByTag("ee.quavodex.TAG_FRAGMENT_LOGIN");
        if (loginFragment != null) {
            // We already have the fragment ..
            return;
        }

        loginFragment = LoginFragment.newInstance(afterSessionInvalidation, username, event, show, exitModeForTickets);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.layout_fragment_container, loginFragment, "ee.quavodex.TAG_FRAGMENT_LOGIN");
        // The commit goes through even after the state has been saved, but the added fragment may
        // then not be restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Integer.MIN_VALUE as requestCode means no result is expected and a plain start is used; any
     * other value makes the caller receive onActivityResult with that code.
     */
    public static void startLogin(Activity caller, int exitModeForTickets, int requestCode, boolean afterSessionInvalidation) {
        Intent intent = new Intent(caller, LoginActivity.class);
        intent.putExtra("ee.quavodex.EXTRA_EXIT_MODE", exitModeForTickets);
        intent.putExtra("ee.quavodex.EXTRA_AFTER_SESSION_INVALIDATION", afterSessionInvalidation);

        if (afterSessionInvalidation) {
            // With single-top, a login screen already at the top of the task receives the intent
            // instead of a second copy being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        if (requestCode != Integer.MIN_VALUE) {
            caller.startActivityForResult(intent, requestCode);
        } else {
            caller.startActivity(intent);
        }
    }

    /**
     * Always starts without a result and with the invalidation flag false, but carries the event
     * and show through to the fragment.
     */
    public static void startLoginFromFragment(BaseFragment hostFragment, Event event, Show show, int exitModeForTickets) {
        Intent intent = new Intent(hostFragment.getActivity(), LoginActivity.class);
        intent.putExtra("ee.quavodex.EXTRA_EXIT_MODE", exitModeForTickets);
        intent.putExtra("ee.quavodex.EXTRA_EVENT", event);
        intent.putExtra("ee.quavodex.EXTRA_SHOW", show);
        intent.putExtra("ee.quavodex.EXTRA_AFTER_SESSION_INVALIDATION", false);

        hostFragment.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_layout);

        setupToolbar(getString(R.string.title_log_in), true);

        Event event = null;
        Show show = null;
        String username = null;
        boolean afterSessionInvalidation = false;
        int exitModeForTickets = 0;

        // Missing extras leave the defaults: null event, show and username, flag false, exit mode
        // 0; neither static starter puts a username, so it stays null through them.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            afterSessionInvalidation = bundle.getBoolean("ee.quavodex.EXTRA_AFTER_SESSION_INVALIDATION", false);
            event = (Event) bundle.getSerializable("ee.quavodex.EXTRA_EVENT");
            show = (Show) bundle.getSerializable("ee.quavodex.EXTRA_SHOW");
            username = bundle.getString("ee.quavodex.EXTRA_USERNAME");
            exitModeForTickets = bundle.getInt("ee.quavodex.EXTRA_EXIT_MODE");
        }

        showLoginFragment(afterSessionInvalidation, username, event, show, exitModeForTickets);
    }


}
