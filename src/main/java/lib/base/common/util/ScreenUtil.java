package lib.base.common.util;

import android.app.Activity;

import app.util.ScreenUtils;

/**
 * Screen width in pixels, as ScreenUtils measures it.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int getScreenWidth(Activity activity) {
        return ScreenUtils.getScreenSize(activity)[0];
    }
}
