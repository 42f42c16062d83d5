package ee.quavodex.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import app.logging.Logger;

public class PlayServicesUtils {

    private static Logger logger = Logger.forClass(PlayServicesUtils.class);

    public static String getErrorString(Context context) {
        // Each method queries the availability status again, so results can differ between calls
        // if the status changes in between.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return GooglePlayServicesUtil.getErrorString(status);
    }

    public static boolean isPlayServicesAvailable(Context context) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        logger.debug("isGooglePlayServicesAvailable - status: " + status);
        // Only SUCCESS counts as available; every other status, user-resolvable or not, returns
        // false.
        return status == ConnectionResult.SUCCESS;
    }

    public static boolean isUserResolvableError(Context context) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return GooglePlayServicesUtil.isUserRecoverableError(status);
    }

    /**
     * Tries to show the Play Services error dialog for the current availability status.
     * @param activity The current activity
     * @param requestCode Arbitrary value that helps the Caller to identify the request
     * @return true if able to display an error dialog for the status, otherwise false
     */
    public static boolean showErrorDialog(Activity activity, int requestCode) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        return showErrorDialogForStatus(activity, requestCode, status);
    }

    /**
     * Lets a caller that already has a status show its dialog without querying availability again.
     */
    public static boolean showErrorDialogForStatus(Activity activity, int requestCode, int status) {
        return GooglePlayServicesUtil.showErrorDialogFragment(status, activity, requestCode);
    }
}
