/*
 * Runs the timed seat selection step: onCreate requires an event, a show and a cart from the
 * extras, subscribes to the data manager's bus, adds a SeatsFragment and starts the inherited
 * countdown. The countdown length comes wholly from the cart's status info. The timer dialog's
 * event closes the screen via finishWithTimerResult, and the three getters give TimerActivity its
 * titles and message.
 */
package ee.quavodex.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.LayoutSection;
import ee.syrenor.network.api.markus.dto.ShoppingCart;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.fragment.SeatsFragment;
import com.squareup.otto.Subscribe;

public class SeatsActivity extends TimerActivity
{
    private void showSeatsFragment(Event event, Show show, ShoppingCart cart, LayoutSection layoutSection)
    {
        FragmentManager manger = getSupportFragmentManager();
        SeatsFragment fragment = (SeatsFragment)manger.findFragmentByTag("ee.quavodex.TAG_FRAGMENT_SEATS");
        if (fragment != null)
        {
            return;
        }

        fragment = SeatsFragment.newInstance(event, show, cart, layoutSection);
        FragmentTransaction transaction = manger.beginTransaction();
        transaction.add(R.id.layout_fragment_container, fragment, "ee.quavodex.TAG_FRAGMENT_SEATS");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity_layout);
        setToolbarTitle("");
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);

        Event event = null;
        Show show = null;
        ShoppingCart cart = null;
        LayoutSection layoutSection = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            event = (Event)extras.getSerializable("ee.quavodex.EXTRA_EVENT");
            show = (Show)extras.getSerializable("ee.quavodex.EXTRA_SHOW");
            cart = (ShoppingCart)extras.getSerializable("ee.quavodex.EXTRA_SHOPPING_CART");
            layoutSection = (LayoutSection)extras.getSerializable("ee.quavodex.EXTRA_LAYOUT_SECTION");
        }
        // A missing layout section is allowed and reaches the fragment as null.
        if (event == null || show == null || cart == null)
        {
            log.logError("No event/show/cart given, aborting!");
            finish();
            return;
        }

        // Subscribing only after the check means the aborting path returns before joining the bus.
        ApolloDataManager.getInstance(this).register(this);

        showSeatsFragment(event, show, cart, layoutSection);

        // Both ends come from the server, so the device clock plays no part: an expiry 15 minutes
        // past the server's now gives 900000 ms. Unlike the review screen, no target timestamp
        // extra is consulted.
        long initialExpirationTime = getSharingController().getDateHelper().parseServerDateTime(cart.getStatusInfo().getDttmExpiresUTC()).getTimeInMillis() - getSharingController().getDateHelper().parseServerDateTime(cart.getStatusInfo().getDttmNowUTC()).getTimeInMillis();
        startTimer(initialExpirationTime, false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Balances the registration made in onCreate.
        ApolloDataManager.getInstance(this).unregister(this);
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event)
    {
        // Other DialogEvents on the bus are ignored, and only the timer dialog's tag ends the
        // activity.
        if (event.isFor(getTimerDialogTag()))
        {
            finishWithTimerResult();
        }
    }

    @Override
    protected String getTimerTitle()
    {
        return getString(R.string.title_seats);
    }

    @Override
    protected String getExpiredTitle()
    {
        return getString(R.string.title_timer_expired);
    }

    @Override
    protected String getExpiredMessage()
    {
        return getString(R.string.err_seat_selection_time_expired);
    }
}
