/*
 * Starts other screens and apps through Android intents: it restarts or forwards to MainActivity,
 * opens mail, dial, call, Play Store and browser targets, and tries known browser packages one by
 * one. Most methods catch launch failures and log them rather than throwing. The restart and
 * forward methods finish the calling activity after starting MainActivity.
 */
package ee.quavodex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;

import ee.quavodex.activity.MainActivity;
import app.logging.Logger;

public final class IntentLauncher {
    public static final IntentLauncher instance = new IntentLauncher();

    /**
     * Safe only because instance is declared above this field, so static initialization has
     * already set it when this line runs.
     */
    private static final Logger logger = Logger.forClass(IntentLauncher.instance.getClass());

    private IntentLauncher() {
    }

    /**
     * Copies only the action and data URI of the activity's current intent. Extras and flags are
     * not carried over.
     */
    private final void copyActivityIntentData(Intent intent, Activity activity) {
        Intent currentIntent = activity.getIntent();
        intent.setAction(currentIntent.getAction());

        Intent currentIntent2 = activity.getIntent();
        intent.setData(currentIntent2.getData());
    }

    /**
     * The new activity is started before finish(), so the caller's screen is replaced rather than
     * left on the back stack.
     */
    public final void restartMainActivity(Activity currentActivity, boolean copyActivityIntentData) {
        logger.info("cloneIntentAndRestartMainActivity");

        Intent intent = new Intent(currentActivity, MainActivity.class);
        if (copyActivityIntentData) {
            copyActivityIntentData(intent, currentActivity);
        }
        currentActivity.startActivity(intent);
        currentActivity.finish();
    }

    /**
     * @param context current context
     * @param title   title of the chooser
     * @param url     a mailto: address
     */
    public final void sendMail(Context context, String title, String url) {
        // Returns early when parsing gives null. The parse call sits outside the try, so anything
        // it throws reaches the caller.
        MailTo mailTo = MailTo.parse(url);
        if (mailTo == null) {
            return;
        }
        try {
            // Wraps a SENDTO intent for the whole mailto URL in a chooser titled by the caller.
            // Any Throwable from starting it is only logged.
            context.startActivity(Intent.createChooser(new Intent("android.intent.action.SENDTO", Uri.parse(url)), title));
        } catch (Throwable e) {
            Logger.forClass(AppUtils.class).error(e, "sendMailIntent");
        }
    }

    public final void openInPlayStore(Context context, String appPackageName) {
        if (context == null) {
            return;
        }
        try {
            // Tries the Play Store app scheme first. If no activity handles it, the web address
            // for the same package id is opened instead, and that second start is not wrapped in a
            // try.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public final void startBrowser(Context context, String title, String url) {
        if (context != null && url != null) {
            try {
                // The log line is written only after startActivity returns, so a failed launch
                // logs just the error.
                context.startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", Uri.parse(url)), title));
                Logger.forClass(AppUtils.class).info("startBrowser: " + url);
            } catch (ActivityNotFoundException e) {
                Logger.forClass(AppUtils.class).error(e, "startBrowser");
            } catch (Exception e) {
                Logger.forClass(AppUtils.class).error(e, "startBrowser");
            }
        }
    }

    public final boolean startCall(Context context, String title, String url) {
        if (context == null || url == null) {
            return false;
        }
        try {
            // DIAL opens the dialer with the number filled in but does not place the call. The
            // method returns true only once the chooser has started.
            Intent intent = new Intent("android.intent.action.DIAL");
            intent.setData(Uri.parse(url));
            context.startActivity(Intent.createChooser(intent, title));
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.forClass(AppUtils.class).error(e, "startCall");
            return false;
        } catch (Exception e) {
            Logger.forClass(AppUtils.class).error(e, "startCall");
            return false;
        }
    }

    /**
     * ACTION_CALL places the call straight away and needs the CALL_PHONE permission. Without it,
     * the exception is caught below and false is returned.
     */
    @SuppressLint({"MissingPermission"})
    public final boolean startCallDirectly(Context context, String url) {
        Logger.forClass(AppUtils.class).info("startCallDirectlyWithPermission for " + url);
        try {
            Intent intent = new Intent("android.intent.action.CALL");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.forClass(AppUtils.class).error(e, "startCallDirectlyWithPermission");
            return false;
        }
    }

    public final void startChromeOrOtherBrowser(Context context, String title, String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return;
        }
        logger.info("startChromeOrOtherWebBrowser - urlString: " + urlString);
        boolean launched = false;
        // Packages are tried in this order. The loop bound 5 matches the array length, so adding a
        // package also needs that bound changed.
        String[] browserPackages = {"com.android.chrome", "org.mozilla.firefox", "com.microsoft.emmx", "com.opera.browser", "com.sec.android.app.sbrowser"};
        int i = 0;
        while (true) {
            if (i >= 5) {
                break;
            }
            String browserPackage = browserPackages[i];
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setPackage(browserPackage);
                intent.setData(Uri.parse(urlString));
                // setPackage limits the intent to one app. If that app is not installed,
                // startActivity throws, the catch advances i, and the next package is tried.
                context.startActivity(intent);
                logger.info("startChromeOrOtherWebBrowser - Using ".concat(browserPackage));
                launched = true;
                break;
            } catch (Exception e) {
                logger.info("startChromeOrOtherWebBrowser - " + browserPackage + " not found");
                i++;
            }
        }
        // After every listed package has failed, the URL goes to the generic chooser of
        // startBrowser.
        if (!launched) {
            startBrowser(context, title, urlString);
        }
    }

    public final void startMainActivityAndForwardIntent(Activity currentActivity, boolean shouldClearTask) {
        Intent intent = new Intent(currentActivity, MainActivity.class);
        logger.info("startMainActivityAndForwardTheIntentContent - isMainRunning: " + shouldClearTask + ", intent: " + intent);

        copyActivityIntentData(intent, currentActivity);

        // With both flags, MainActivity is launched as a new task, and if an instance already
        // exists, the activities above it are cleared.
        if (shouldClearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        currentActivity.startActivity(intent);
        currentActivity.finish();
    }
}
