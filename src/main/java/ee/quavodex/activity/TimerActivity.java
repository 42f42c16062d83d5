/*
 * Shows a countdown in the toolbar and, when it runs out, an expiry dialog built from a title and
 * message the subclass provides. targetTimestamp holds the absolute deadline: 0 means not started
 * and Long.MIN_VALUE means expired. That deadline is saved in instance state, while the Ticker
 * that drives updateTimerView is kept in a RetainFragment and reattached in onCreate. A static
 * list orders the live timer activities so only the newest one shows the dialog.
 */
package ee.quavodex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util.CalendarUtils;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.quavodex.R;
import ee.quavodex.util.Ticker;

import java.util.ArrayList;

public abstract class TimerActivity
        extends SoftKeyboardActivity
        implements Ticker.TickListener {

    /**
     * Added to in onCreate and removed from in onDestroy; the last element is the most recently
     * created live instance.
     */
    private static ArrayList<Activity> activeTimerActivities = new ArrayList<>();

    private long targetTimestamp;
    protected TextView timerView;
    protected Ticker ticker;

    private void updateTimerView() {
        String value;
        // Holds the remaining milliseconds, despite its name. When targetTimestamp is
        // Long.MIN_VALUE the subtraction overflows to a large positive value, so the expired check
        // below keeps the view from showing it.
        long now = targetTimestamp - System.currentTimeMillis();

        boolean expired;
        if (now > 0) {
            expired = isTimerExpired();
            if (expired || timerView == null) {
                return;
            }
            // Counts whole seconds, truncated: 90,500 ms shows as 90 seconds.
            value = CalendarUtils.formatDuration(this, (int) (now / 1000.0D));
        } else {
            // stopTimer resets targetTimestamp to 0, so the expired marker must be set after it.
            stopTimer();
            targetTimestamp = Long.MIN_VALUE;
            showTimerExpiredMessage();
            value = CalendarUtils.formatDuration(this, 0L);
        }

        timerView.setText(value);
    }

    protected boolean isTimerExpired() {
        return targetTimestamp == Long.MIN_VALUE;
    }

    private void resetTimerView() {
        if (timerView != null) {
            timerView.setText(CalendarUtils.formatDuration(this, 0L));
        }
    }

    @SuppressLint("InflateParams")
    protected void setupTimerView() {
        log.debug("setupTimerView");
        getToolbar().setTitle(null);
        // Attaches the layout to the toolbar and returns the toolbar itself, so the lookups below
        // search within it.
        View view = LayoutInflater.from(this).inflate(R.layout.include_toolbar_timer, getToolbar(), true);

        timerView = (TextView) view.findViewById(R.id.text_timer);
        timerView.setText(null);

        TextView titleView = (TextView) view.findViewById(R.id.text_title);
        titleView.setText(getTimerTitle());
    }

    protected abstract String getTimerTitle();

    protected void showTimerExpiredMessage() {
        if (activeTimerActivities != null && activeTimerActivities.size() > 0) {
            if (!activeTimerActivities.get(activeTimerActivities.size() - 1).equals(this)) {
                log.debug("showTimerExpiredMessage - " + getClass().getSimpleName() + "is not the top timer activity, ignoring ..");
                return;
            }
        }

        log.debug("showTimerExpiredMessage");
        if (DialogUtil.isShowing(this, getTimerDialogTag())) {
            log.debug("showTimerExpiredMessage - dialog is already shown, ignoring ..");
            return;
        }

        DialogUtil.showDialogFragment(this,
                MessageDialogFragment.newInstance(getExpiredTitle(), getExpiredMessage(), getString(R.string.btn_ok)),
                getTimerDialogTag());
    }

    protected abstract String getExpiredTitle();

    protected abstract String getExpiredMessage();

    protected void startTimer(long durationMillis, boolean forceStart) {
        log.debug("startTimer, for: " + durationMillis);
        // An expired timer restarts only when forced.
        if (forceStart || !isTimerExpired()) {

            // A deadline restored from saved state is kept, so a recreated screen continues the
            // same countdown instead of starting it over.
            if (forceStart || targetTimestamp == 0) {
                targetTimestamp = System.currentTimeMillis() + durationMillis;
            }

            // The old ticker is stopped before a new one replaces it in the retained slot.
            if (ticker != null) {
                ticker.stop();
            }
            ticker = new Ticker();
            setRetainedObject("ee.quavodex.RETAIN_TICKER", ticker);
            ticker.start(1_000L, 0, this);
        } else {
            // When the timer is expired and not forced, the view is set to zero 500 ms later.
            getWindow().getDecorView().postDelayed(this::resetTimerView, 500L);
        }
    }

    protected void stopTimer() {
        log.debug("stopTimer");
        // Without a ticker nothing is reset, including targetTimestamp.
        if (ticker == null) {
            return;
        }

        ticker.setListener(null);
        ticker.stop();
        ticker = null;
        targetTimestamp = 0;
        // A finishing activity has no successor to hand the ticker to, so the retained slot is
        // left alone.
        if (!isFinishing()) {
            setRetainedObject("ee.quavodex.RETAIN_TICKER", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            targetTimestamp = savedInstanceState.getLong("ee.quavodex.STATE_TIMER_TARGET_TIMESTAMP");
        }

        // A ticker kept through recreation is still running and is rebound to this instance.
        ticker = (Ticker) getRetainedObject("ee.quavodex.RETAIN_TICKER");
        if (ticker != null) {
            ticker.setListener(this);
        }
        activeTimerActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On recreation the ticker stays alive in the retained slot for the next instance, and
        // only its listener is detached.
        if (isFinishing()) {
            stopTimer();
        } else if (ticker != null) {
            ticker.setListener(null);
            ticker = null;
        }
        activeTimerActivities.remove(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after the subclass's onCreate, so its layout and toolbar exist when the timer view
        // is inflated.
        super.onPostCreate(savedInstanceState);
        setupTimerView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("ee.quavodex.STATE_TIMER_TARGET_TIMESTAMP", targetTimestamp);
    }

    @Override
    public void onTick(int tick) {
        // Only tick 0 refreshes the view.
        if (tick == 0) {
            updateTimerView();
        }
    }

    /**
     * Uses a tag per class, so each subclass has its own dialog and the isShowing check stops
     * duplicates.
     */
    protected String getTimerDialogTag() {
        return "ee.quavodex.TAG_DIALOG_TIMER_EXPIRED_FOR" + getClass().getSimpleName();
    }

    public long getTargetTimestamp() {
        return targetTimestamp;
    }

    public void finishWithTimerResult() {
        setResult(2);
        finish();
    }
}
