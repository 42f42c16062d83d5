/*
 * Opens the screenings list for one film print: onCreate insists that the extras carry a film
 * print id, reads an optional scheduled flag, and adds a single ScreeningsFragment under a fixed
 * tag.
 */
package ee.quavodex.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ee.quavodex.R;
import ee.quavodex.fragment.ScreeningsFragment;

public class ScreeningsActivity extends BaseActivity
{
    private void showScreeningsFragment(String filmPrintId, boolean fromScheduled)
    {
        FragmentManager manger = getSupportFragmentManager();

        // A fragment restored after recreation already carries its arguments, so nothing is added
        // twice.
        if (manger.findFragmentByTag("ee.quavodex.TAG_FRAGMENT_SCREENINGS") != null)
        {
            return;
        }

        ScreeningsFragment fragment = ScreeningsFragment.newInstance(filmPrintId, fromScheduled);
        FragmentTransaction transaction = manger.beginTransaction();
        transaction.add(R.id.layout_fragment_container, fragment, "ee.quavodex.TAG_FRAGMENT_SCREENINGS");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity_layout);
        setupToolbar(getString(R.string.title_screenings), true);

        Bundle extras = getIntent().getExtras();
        // Without the id there is nothing to list, so the activity logs and closes before any
        // fragment is created.
        if (extras == null || !extras.containsKey("ee.quavodex.EXTRA_FILM_PRINT_ID"))
        {
            log.logError("No film print id given!");
            finish();
            return;
        }

        // An absent flag means false.
        boolean fromScheduled = extras.getBoolean("ee.quavodex.EXTRA_IS_FROM_SCHEDULED", false);

        showScreeningsFragment(extras.getString("ee.quavodex.EXTRA_FILM_PRINT_ID"), fromScheduled);
    }
}
