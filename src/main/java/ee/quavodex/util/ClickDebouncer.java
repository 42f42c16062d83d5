package ee.quavodex.util;

import android.util.SparseArray;

/**
 * Provides synchronized access to a click debouncing system
 * so that the same click events don't occur too fast.
 */
public class ClickDebouncer {

    private static volatile ClickDebouncer instance;
    private final SparseArray<Long> lastClickTimes = new SparseArray<>();

    /**
     * Drops all recorded click times and the singleton; the next getInstance() builds a fresh,
     * empty instance.
     */
    public static void resetInstance() {
        if (instance != null) {
            instance.clear();
        }
        instance = null;
    }

    /**
     * Thread safe way to ensure that only one ClickDebouncer instance exists.
     * @return Returns the single and shared ClickDebouncer instance for the entire app
     */
    public static ClickDebouncer getInstance()
    {
        // The outer lock already serialises every call, so the inner null check and lock never
        // change the result.
        synchronized (ClickDebouncer.class)
        {
            if (instance == null)
            {
                synchronized (ClickDebouncer.class)
                {
                    if (instance == null)
                    {
                        instance = new ClickDebouncer();
                    }
                }
            }
            return instance;
        }
    }

    public void clear() {
        if (lastClickTimes != null) {
            lastClickTimes.clear();
        }
    }

    /**
     * Checks if another click with the same id is allowed at this time
     * @param viewId Id of the view for which you want to know if a click is allowed
     * @return true if the click is allowed, otherwise false
     */
    public boolean isClickAllowed(int viewId) {

        synchronized (lastClickTimes) {
            long now = System.currentTimeMillis();
            // The first click on any id is always allowed and starts its timer.
            if (lastClickTimes.size() == 0 || lastClickTimes.get(viewId) == null) {
                lastClickTimes.put(viewId, now);
                return true;
            }
            long minInterval = 800L; // minimum 800ms between two clicks on the same view
            // Exactly 800 ms after the previous click counts as allowed.
            boolean isMoreThanMinimumInterval = (lastClickTimes.get(viewId) + minInterval) <= now;
            // Rejected clicks also update the time, so continuous tapping stays blocked until the
            // user pauses for 800 ms.
            lastClickTimes.put(viewId, now);
            return isMoreThanMinimumInterval;
        }
    }
}
