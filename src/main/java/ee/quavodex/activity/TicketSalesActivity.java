/*
 * Opens ticket sales for one show of an event: onCreate reads both from the extras and adds a
 * TicketSalesFragment under a fixed tag to the shared container layout, but only when both are
 * present.
 */
package ee.quavodex.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.fragment.TicketSalesFragment;

public class TicketSalesActivity extends BaseActivity
{
    private void showTicketsFragment(Event event, Show show)
    {
        FragmentManager manger = getSupportFragmentManager();
        // The tagged lookup finds a fragment restored after recreation, and returning keeps the
        // container from holding two.
        TicketSalesFragment fragment = (TicketSalesFragment)manger.findFragmentByTag("ee.quavodex.TAG_FRAGMENT_TICKERS");
        if (fragment != null)
        {
            return;
        }

        fragment = TicketSalesFragment.newInstance(event, show);
        FragmentTransaction transaction = manger.beginTransaction();
        transaction.add(R.id.layout_fragment_container, fragment, "ee.quavodex.TAG_FRAGMENT_TICKERS");
        // commitAllowingStateLoss still commits when state is already saved, at the risk of the
        // addition being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity_layout);
        setupToolbar(getString(R.string.title_tickets), true);

        Event event = null;
        Show show = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            event = (Event)extras.getSerializable("ee.quavodex.EXTRA_EVENT");
            show = (Show)extras.getSerializable("ee.quavodex.EXTRA_SHOW");
        }

        // Either object missing leaves nothing to sell, so the screen logs, closes and skips the
        // fragment entirely.
        if (event == null || show == null)
        {
            log.logError("No event/show given, aborting!");
            finish();
            return;
        }

        showTicketsFragment(event, show);
    }
}
