/*
 * Hosts the sign-up screen: onCreate pulls an event, a show and an exit mode from the intent
 * extras and hands them to a RegistrationFragment placed in the shared container layout. The
 * fragment is added only once, under a fixed tag.
 */
package ee.quavodex.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.fragment.RegistrationFragment;

public class RegisterActivity extends BaseActivity
{
    private void showRegisterFragment(Event event, Show show, int resultCode)
    {
        FragmentManager manger = getSupportFragmentManager();
        // After a recreation the fragment manager has already restored the tagged fragment, so
        // returning here avoids stacking a second copy.
        RegistrationFragment fragment = (RegistrationFragment)manger.findFragmentByTag("ee.quavodex.TAG_FRAGMENT_REGISTER");
        if (fragment != null)
        {
            return;
        }

        fragment = RegistrationFragment.newInstance(event, show, resultCode);
        FragmentTransaction transaction = manger.beginTransaction();
        transaction.add(R.id.layout_fragment_container, fragment, "ee.quavodex.TAG_FRAGMENT_REGISTER");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity_layout);
        setupToolbar(getString(R.string.title_sign_up), true);

        // Extras are optional here: with no bundle the fragment gets a null event, a null show and
        // exit mode 0.
        Event event = null;
        Show show = null;
        int exitMode = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            event = (Event) extras.getSerializable("ee.quavodex.EXTRA_EVENT");
            show = (Show) extras.getSerializable("ee.quavodex.EXTRA_SHOW");
            exitMode = extras.getInt("ee.syrenor.EXTRA_EXIT_MODE");
        }

        showRegisterFragment(event, show, exitMode);
    }
}
