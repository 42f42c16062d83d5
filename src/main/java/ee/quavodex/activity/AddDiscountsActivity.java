/*
 * Shows the discount-selection fragment while a countdown runs. onCreate reads the selected
 * discounts, the target timestamp and the event ID from the intent extras, then adds
 * DiscountsFragment once. It starts the timer with the time left until the timestamp and registers
 * on the data manager for @Subscribe events. When the timer's dialog event arrives, the activity
 * finishes with the timer result. The registration in onCreate is paired with the unregister in
 * onDestroy.
 */
package ee.quavodex.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.network.api.markus.dto.Discount;
import ee.quavodex.R;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.fragment.DiscountsFragment;

import java.util.ArrayList;
import com.squareup.otto.Subscribe;

public class AddDiscountsActivity extends TimerActivity {

    //
    // METHODS
    //

    private void showDiscountsFragment(long eventId, ArrayList<Discount> selectedDiscounts) {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the tagged fragment, so this check stops
        // a second copy from being added.
        DiscountsFragment fragment = (DiscountsFragment) fm.findFragmentByTag("ee.quavodex.TAG_FRAGMENT_ADD_DISCOUNTS");
        if (fragment != null) {
            return;
        }

        fragment = DiscountsFragment.newInstance(eventId, selectedDiscounts, false);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.layout_fragment_container, fragment, "ee.quavodex.TAG_FRAGMENT_ADD_DISCOUNTS");
        // Does not throw if the activity state is already saved, but the add can then be lost.
        ft.commitAllowingStateLoss();
    }

    public long getTargetTimestampExtra() {
        Bundle extras = this.getIntent().getExtras();
        // Returns 0 when the timestamp extra is missing.
        return extras.getLong("ee.quavodex.EXTRA_TARGET_TIMESTAMP");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //
        // UI
        //
        this.setContentView(R.layout.generic_activity_layout);

        setupToolbar("", true);

        //
        // DATA
        //
        ArrayList<Discount> discounts = null;
        // -1 marks "no timer" only when the intent has no extras at all. If extras exist but lack
        // the timestamp, getLong returns 0, which is not -1.
        long timestamp = -1L;
        long eventId = -1L;
        if (this.getIntent().getExtras() != null) {
            discounts = (ArrayList<Discount>) this.getIntent().getExtras().
                    getSerializable("ee.quavodex.EXTRA_SELECTED_DISCOUNTS");
            timestamp = this.getIntent().getExtras().
                    getLong("ee.quavodex.EXTRA_TARGET_TIMESTAMP");
            eventId = this.getIntent().getExtras().
                    getLong("ee.quavodex.EXTRA_EVENT_ID");

        }
        showDiscountsFragment(eventId, discounts);
        if (timestamp != -1L) {
            // The timer gets the remaining time, for example a timestamp of 1,300,000 at now =
            // 1,000,000 gives 300,000 ms.
            startTimer(timestamp - System.currentTimeMillis(), false);
        }
        //
        // Misc
        //
        this.enableSoftKeyboardDetection();
        // Registration is needed to receive onDialogEvent and must be matched by the unregister in
        // onDestroy.
        ApolloDataManager.getInstance(this).register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ApolloDataManager.getInstance(this).unregister(this);
    }

    @Subscribe
    public void onDialogEvent(DialogEvent e) {
        // Only the timer dialog's events finish the activity. Events from other dialogs are
        // ignored.
        if (e.isFor(getTimerDialogTag())) {
            this.finishWithTimerResult();
        }
    }

    @Override
    protected String getExpiredMessage() {
        return this.getString(R.string.err_seat_selection_time_expired);
    }

    @Override
    protected String getExpiredTitle() {
        return this.getString(R.string.title_timer_expired);
    }

    @Override
    protected String getTimerTitle() {
        return this.getString(R.string.title_discounts);
    }
}
