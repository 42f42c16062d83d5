/*
 * Hosts the code-scanner fragment under the same countdown used elsewhere in the purchase flow.
 * Callers start it for a result from an activity or a fragment and may pass a target timestamp.
 * onCreate reads that timestamp, registers on the data manager for dialog events, adds the scanner
 * fragment once, and starts the timer if a timestamp was given. When the timer's dialog event
 * arrives, the activity finishes with the timer result.
 */
package ee.quavodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ee.syrenor.codescanner.ui.CodeScannerFragment;

import ee.syrenor.base.dialog.event.DialogEvent;
import ee.quavodex.R;
import ee.quavodex.data.ApolloDataManager;
import com.squareup.otto.Subscribe;

public class DiscountScannerActivity extends TimerActivity {

    //
    // METHODS
    //

    private void showScannerFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup stops a duplicate fragment when the fragment manager restores one after
        // recreation.
        CodeScannerFragment fragment = (CodeScannerFragment) fm.findFragmentByTag("ee.quavodex.TAG_FRAGMENT_DISCOUNT_SCANNER");
        if (fragment != null) {
            return;
        }

        fragment = CodeScannerFragment.FACTORY.newInstance(0);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.layout_fragment_container, fragment, "ee.quavodex.TAG_FRAGMENT_DISCOUNT_SCANNER");
        ft.commitAllowingStateLoss();
    }

    //
    // Static
    //

    public static void startForResult(Activity activity, int requestCode, final long timestamp) {
        Intent in = new Intent(activity, DiscountScannerActivity.class);

        // The timestamp is added only when it is positive. With no extras at all, getExtras
        // returns null in onCreate and the -1 sentinel stays, so no timer starts.
        if (timestamp > 0) {
            in.putExtra("ee.quavodex.EXTRA_TARGET_TIMESTAMP", timestamp);
        }

        activity.startActivityForResult(in, requestCode);
    }

    public static void startFromFragment(Fragment fragment, int requestCode, final long timestamp) {
        Intent in = new Intent(fragment.requireActivity(), DiscountScannerActivity.class);

        if (timestamp > 0) {
            in.putExtra("ee.quavodex.EXTRA_TARGET_TIMESTAMP", timestamp);
        }

        // Started through the fragment, so the result is delivered to that fragment's
        // onActivityResult instead of the host activity's.
        fragment.startActivityForResult(in, requestCode);
    }

    //
    // Override
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.generic_activity_layout);

        this.setupToolbar("", true);
        long timestamp = -1L;

        if (this.getIntent().getExtras() != null) {
            timestamp = this.getIntent().getExtras().
                    getLong("ee.quavodex.EXTRA_TARGET_TIMESTAMP");
        }
        // Registers before the fragment is added, so dialog events are received from the start,
        // and onDestroy unregisters.
        ApolloDataManager.getInstance(this).register(this);
        showScannerFragment();
        if (timestamp != -1L) {
            // Starts the countdown with the milliseconds left until the timestamp, for example
            // 45,000 ms when the timestamp is 45 s ahead.
            startTimer(timestamp - System.currentTimeMillis(), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ApolloDataManager.getInstance(this).unregister(this);
    }

    @Subscribe
    public void onDialogEvent(DialogEvent e) {
        // Events from any dialog other than the timer dialog are ignored.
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
        return this.getString(R.string.title_scan_code);
    }
}
