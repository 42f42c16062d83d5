package ee.quavodex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.logging.Logger;

/**
 * Automatically launch a specific activity after certain timeout.
 *
 *
 */
public class AutoReturn {

    /**
     * Logger.
     */
    private static final Logger log         = Logger.forClass(AutoReturn.class);

    /**
     * Schedule autoreturn to given activity.
     *
     * @param context Application context.
     * @param intent start intent.
     * @param delay Autoreturn delay in milliseconds.
     */
    public static void scheduleAutoReturn(final Context context, final Intent intent, long delay) {
        // Null intent, as returned by createStartActivityIntent for a finishing activity, means
        // nothing is scheduled.
        if(intent == null) {
            return;
        }
        log.debug("activateAutoReturn, delay " + delay);
        // Schedule an auto-return in X milliseconds ..
        Handler h = new Handler(Looper.getMainLooper());
        log.debug("activateAutoReturn: Posting the runnable for autoreturn!");

        // The posted runnable keeps the context and intent until it runs and is never removed, so
        // it fires even if the user has left the screen.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                log.debug("activateAutoReturn: Starting " + intent);
                try {
                    // Exceptions from the start are only logged, so a failed return never crashes
                    // the main thread.
                    context.startActivity(intent);
                } catch (Exception ex) { // If seeing exceptions here, just report them else can ignore
                    log.exception(ex, "activateAutoReturn");
                }
            }
        }, delay);
    }

    /**
     * Create an intent for auto-returning to the given activity.
     *
     * @param activity Current activity.
     * @param returnActivity Activity to return to.
     * @return The start intent, or null if the activity is missing or finishing.
     */
    public static Intent createStartActivityIntent(Activity activity, Class<? extends Activity> returnActivity) {
        // Returns null for a finishing activity so no return is scheduled from a screen that is
        // closing.
        if(activity == null || returnActivity == null || activity.isFinishing()) {
            return null;
        }
        Intent intent = new Intent(activity, returnActivity);
        intent.putExtra("ee.quavodex.EXTRA_CALL_START_ACTIVITY_NAME", returnActivity.getSimpleName());

        // Allow starting the activity from a non-activity context ..
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Do not start a new instance if the activity is already on top ..
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // If the activity already exists in history, remove all activities on top of it ..
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }
}
