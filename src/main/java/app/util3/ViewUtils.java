/*
 * Static helpers for sizing views: converting density-independent pixels to pixels, reading the
 * default display size with an optional width cap, and forcing a measure pass with explicit specs.
 */
package app.util3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

public class ViewUtils {
    public static int dpToPx(Context mContext, float dp) {
        // applyDimension returns a float that the cast truncates toward zero; for example, 10 dp
        // at density 2.75 gives 27.5, and 27 is returned.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp, mContext.getResources().getDisplayMetrics());
    }

    public static int[] getScreenSize(Activity activity, int maxWidthResId) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // [0] width capped at the given dimension, [1] height, [2] full width, [3] full height
        int[] size = new int[] {point.x, point.y, point.x, point.y};
        // A resource ID of 0 means no cap. Only slot 0 is clamped, so slots 2 and 3 keep the full
        // display size, e.g. width 1440 with cap 600 gives {600, h, 1440, h}.
        if (maxWidthResId != 0) {
            int maxWidth = activity.getResources().getDimensionPixelSize(maxWidthResId);
            if (size[0] > maxWidth) {
                size[0] = maxWidth;   //maxwidth
            }
        }
        return size;
    }

    public static void measureView(View view, int desiredWidth, int widthMode, int desiredHeight, int heightMode) {
        // A zero width or height skips measuring entirely, which leaves the view's previous
        // measured size in place.
        if ((view != null) && (desiredWidth != 0) && (desiredHeight != 0)) {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(desiredWidth, widthMode),
                View.MeasureSpec.makeMeasureSpec(desiredHeight, heightMode)
            );
        }
    }
}
