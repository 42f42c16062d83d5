package ee.quavodex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

/*
 *  Just displays a certain Toast notification once per 3000 ms.
 *  All toasts that share the same Throttle key are prevented from showing during that period.
 */
public class ToastHelper {

    private Toast toast;

    /**
     * Shared across all instances and lazily created; every access goes through lock.
     */
    private static HashMap<String, Long> lastShownTimes;
    private static final Object lock = new Object();

    // Clears all toast throttle history as if no toasts have been shown recently.
    public static void clearThrottleHistory() {
        synchronized (lock) {
            if (lastShownTimes != null) {
                lastShownTimes.clear();
                lastShownTimes = null;
            }
        }
    }

    protected ToastHelper(Toast toast) {
        this.toast = toast;
    }

    /**
     * Used when the Toast should be prevented from showing. This empty version contains a null object.
     * Such a ToastHelper object can be given to any Toast caller, without the caller needing to null check anything.
     * @return A ToastHelper that doesn't contain any valid Toast object
     */
    private static ToastHelper createSkippedToast() {
        return new ToastHelper(null);
    }

    /**
     * Simply a proxy that wraps any given Toast.
     * @param toast The toast you would like to show right away.
     * @return A ToastHelper instance that wraps the input Toast
     */
    private static ToastHelper wrapToast(Toast toast) {
        return new ToastHelper(toast);
    }

    /**
     * Same method as for android.widget.Toast. This is a proxy method used to throttle how often equal Toasts are displayed.
     * @param context Reference to the current context
     * @param text Text string that will get shown
     * @param duration Duration of the toast
     * @param throttleKey Used to throttle related Toasts together, so that they won't be displayed more than once per 3000 ms..independently of their texts and durations.
     * @return ToastHelper that can display the toast (or skip displaying it)
     */
    @SuppressLint("ShowToast")
    public static ToastHelper makeThrottledToast(Context context, String text, int duration, String throttleKey) {
        synchronized (lock) {
            if (lastShownTimes == null) {
                lastShownTimes = new HashMap<>();
            }

            long throttleTimeMillis = 3000;
            ToastHelper helper;
            // A key not yet seen is never throttled. Example: a key shown at t=0 is skipped at
            // 2999 ms and shown again at 3000 ms.
            boolean skipToast = lastShownTimes.containsKey(throttleKey) && System.currentTimeMillis() - lastShownTimes.get(throttleKey) < throttleTimeMillis;
            if (skipToast) {
                helper = createSkippedToast();
            } else {
                helper = wrapToast(Toast.makeText(context, text, duration));
            }
            // Skipped toasts also refresh the time, so repeated requests keep the key blocked
            // until they stop for 3000 ms.
            lastShownTimes.put(throttleKey, System.currentTimeMillis());
            return helper;
        }
    }

    /**
     * Shows the original Toast, if applicable. Skipped if this ToastHelper holds no Toast.
     */
    public void show() {
        if (toast != null) {
            toast.show();
        }
        // The Toast is dropped after the first call, so show() displays it at most once.
        toast = null;
    }
}
