/*
 * Screen geometry and window brightness helpers for an Activity. They convert dp to pixels, map
 * the configuration orientation and display rotation to an ActivityInfo orientation, and read the
 * display size with an optional width cap. They also estimate toolbar and status bar heights,
 * falling back to fixed dp values. getUsableScreenSize builds on getScreenSize and
 * getToolBarHeight, and the brightness methods change only the current window.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.ids.LayoutIds;

public class ScreenUtils {
    /**
     * Returns 0 for a null context. The cast truncates: 45 dp at density 2.625 gives 118.125,
     * which is returned as 118.
     */
    public static int dpToPixels(Context appContext, float dp) {
        if (appContext == null) {
            app.logging.Logger.forClass(ScreenUtils.class).error("dpToPixels - context can't be null!");
            return 0;
        }
        Resources r = appContext.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static int getScreenOrientation(Activity activity) {
        // The configuration says portrait or landscape, and the rotation tells which way round, so
        // the two together choose between the normal and the reverse value.
        int orientation = activity.getResources().getConfiguration().orientation;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait counts rotations 90 and 180 as reverse, while landscape below counts 0
                // and 90 as normal. The remaining rotations in each case map to the other value.
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                else
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                else
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                // Any other configuration value, such as undefined, is passed through as it is
                // rather than mapped to an ActivityInfo constant.
                return orientation;
        }
    }

    /** Gets the screen size of the device as an array of: screenWidth, screenHeight, screenMaxWidth, screenMaxHeight */
    public static int[] getScreenSize(Activity activity) {
        return getScreenSize(activity, 0);
    }

    /** Gets the screen size of the device as an array of: screenWidth, screenHeight, screenMaxWidth, screenMaxHeight */
    public static int[] getScreenSize(Activity activity, int maxWidthResId) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        int width, height, maxWidth, maxHeight;

        // maxWidth and maxHeight keep the raw display size; only width is capped below.
        display.getSize(size);
        width = size.x;
        height = size.y;
        maxWidth = width;
        maxHeight = height;

        // Zero means no cap. With a display 1440 px wide and a dimension resource of 600 px, width
        // becomes 600 while maxWidth stays 1440.
        if (maxWidthResId != 0) { // if we have some view max width dimension defined
            int layoutMaxWidth = activity.getResources().getDimensionPixelSize(maxWidthResId);
            if (width > layoutMaxWidth) width = layoutMaxWidth;
        }

        return new int[]{width, height, maxWidth, maxHeight};
    }

    /** Gets usable screen size as an array of: screenWidth, screenHeight, screenMaxWidth, screenMaxHeight */
    public static int[] getUsableScreenSize(Activity activity) {
        return getUsableScreenSize(activity, 0);
    }

    /** Gets usable screen size as an array of: screenWidth, screenHeight, screenMaxWidth, screenMaxHeight */
    public static int[] getUsableScreenSize(Activity activity, int maxWidthResId) {
        int[] size = getScreenSize(activity, maxWidthResId);
        int toolBarHeight = getToolBarHeight(activity);
        // Subtracts the toolbar from both heights: a display 2560 high with a 147 px toolbar gives
        // 2413 for each.
        size[1] -= toolBarHeight;
        size[3] -= toolBarHeight;
        return size;
    }

    public static int getMinScreenDimension(Activity activity) {
        int[] size = getScreenSize(activity);
        return Math.min(size[0], size[1]);
    }

    /** Gets the height of the action bar in pixels */
    public static int getToolBarHeight(Activity activity) {
        try {
            TypedValue tv = new TypedValue();
            // Tries the app's own attribute first, then the framework actionBarSize, then
            // AppCompat's. The first one the theme resolves wins.
            if (activity.getTheme().resolveAttribute(LayoutIds.layoutId, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
            else if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
            else if (activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
            app.logging.Logger.forClass(ScreenUtils.class).error(e, "getToolBarHeight");
        }

        app.logging.Logger.forClass(ScreenUtils.class).warn("getToolBarHeight - had to use a fallback value!");
        // Reached when no attribute resolves or when resolving throws. The 45 dp value goes
        // through dpToPixels and its truncation.
        return ScreenUtils.dpToPixels(activity, 45f);
    }

    public static int getStatusBarHeight(Activity activity) {
        try {
            Rect rect = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;
            // The visible frame top is the status bar height; it is 0 if layout has not
            // run yet.
            return statusBarHeight;
        } catch (Throwable err) {
            // Only an exception leads to the 25 dp fallback below; a zero top is returned as it
            // is.
            app.logging.Logger.forClass(ScreenUtils.class).error(err, "getStatusBarHeight");
        }
        // fallback solution
        return ScreenUtils.dpToPixels(activity, 25f);
    }

    public static void measureView(View v, int maxWidth, int maxWidthUnits, int maxHeight, int maxHeightMode) {
        // A null view or a zero size skips measuring, which leaves the view's previous measurement
        // in place.
        if (v != null && maxWidth != 0 && maxHeight != 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, maxWidthUnits), View.MeasureSpec.makeMeasureSpec(maxHeight, maxHeightMode));
        }
    }

    public static void setScreenBrightnessToDefault(Activity activity) {
        if(activity == null)
            return;

        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layout = window.getAttributes();
            // BRIGHTNESS_OVERRIDE_NONE removes the window's override so that the system brightness
            // setting applies again.
            layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            window.setAttributes(layout);

            app.logging.Logger.forClass(ScreenUtils.class).debug("setScreenBrightnessToDefaultFor");
        } catch (Throwable t) {
            app.logging.Logger.forClass(ScreenUtils.class).error(t, "setScreenBrightnessToDefaultFor");
        }
    }

    public static void setScreenBrightnessToMax(Activity activity) {
        if(activity == null)
            return;

        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layout = window.getAttributes();
            // 1 is the top of the 0 to 1 range. It sets this window's override only, not the
            // system setting.
            layout.screenBrightness = 1; // values 0-1
            window.setAttributes(layout);

            app.logging.Logger.forClass(ScreenUtils.class).debug("setScreenBrightnessToMaxFor");
        } catch (Throwable t) {
            app.logging.Logger.forClass(ScreenUtils.class).error(t, "setScreenBrightnessToMaxFor");
        }
    }
}
