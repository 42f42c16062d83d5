/*
 * Shows the cart review step as a timed screen: onCreate requires an event, a show and a cart from
 * the extras, adds a ReviewCartFragment, then starts the inherited countdown and subscribes to the
 * data manager's bus. When the timer's own dialog reports an event, the activity closes through
 * finishWithTimerResult, and the three overridden getters supply the titles and message that
 * TimerActivity shows.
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
import ee.quavodex.fragment.ReviewCartFragment;
import com.squareup.otto.Subscribe;

public class ReviewCartActivity extends TimerActivity
{
    private void showReviewCartFragment(Event event, Show show, ShoppingCart cart, LayoutSection layoutSection)
    {
        FragmentManager manger = getSupportFragmentManager();
        ReviewCartFragment fragment = (ReviewCartFragment) manger.findFragmentByTag("ee.quavodex.TAG_FRAGMENT_REVIEW_CART");
        if (fragment != null)
        {
            return;
        }

        fragment = ReviewCartFragment.newInstance(event, show, cart, layoutSection);
        FragmentTransaction transaction = manger.beginTransaction();
        transaction.add(R.id.layout_fragment_container, fragment, "ee.quavodex.TAG_FRAGMENT_REVIEW_CART");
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
        // layoutSection is passed through even when absent, since only event, show and cart are
        // required.
        LayoutSection layoutSection = null;
        // -1 marks a missing target timestamp and selects the fallback in the branch below.
        long targetTime = -1;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            event = (Event) extras.getSerializable("ee.quavodex.EXTRA_EVENT");
            show = (Show) extras.getSerializable("ee.quavodex.EXTRA_SHOW");
            cart = (ShoppingCart) extras.getSerializable("ee.quavodex.EXTRA_SHOPPING_CART");
            layoutSection = (LayoutSection) extras.getSerializable("ee.quavodex.EXTRA_LAYOUT_SECTION");
            targetTime = extras.getLong("ee.quavodex.EXTRA_TARGET_TIMESTAMP", -1);
        }
        if (event == null || show == null || cart == null)
        {
            log.logError("No event/show/cart given, aborting!");
            finish();
            return;
        }

        showReviewCartFragment(event, show, cart, layoutSection);

        // startTimer receives remaining milliseconds, not a timestamp. Without a passed target,
        // the cart's server expiry is measured against the device clock. With a target of now plus
        // 300000, the remaining time is 300000 ms. A time already past yields a negative value.
        if (targetTime == -1)
        {
            targetTime = getSharingController().getDateHelper().parseServerDateTime(cart.getStatusInfo().getDttmExpiresUTC()).getTimeInMillis() - System.currentTimeMillis();
        }
        else
        {
            targetTime = targetTime - System.currentTimeMillis();
        }

        startTimer(targetTime, false);

        // Registered only after the early return, so the finishing path never publishes; onDestroy
        // still calls unregister either way.
        ApolloDataManager.getInstance(this).register(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the bus subscription made in onCreate, so a destroyed activity gets no more dialog
        // events.
        ApolloDataManager.getInstance(this).unregister(this);
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event)
    {
        // The bus delivers every DialogEvent, so only the one tagged for the timer dialog ends the
        // activity.
        if (event.isFor(getTimerDialogTag()))
        {
            finishWithTimerResult();
        }
    }

    @Override
    protected String getTimerTitle()
    {
        return getString(R.string.title_checkout);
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
