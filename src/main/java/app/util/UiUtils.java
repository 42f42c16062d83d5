/*
 * Provides stateless UI helpers through one Companion instance held in a static field; the outer
 * class has a private constructor. The helpers look up the status bar height, set or clear system
 * UI visibility flags on a window's decor view, close a cursor while ignoring errors, and append
 * text to a StringBuilder with a separator.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

public final class UiUtils {

    public static final Companion companion = new Companion();

    private UiUtils() {
    }

    public static final class Companion {

        private Companion() {
        }

        public final void warnNotImplemented() {
            checkMethodName("This method");
        }

        public final void checkMethodName(String methodName) {
        }

        public final int getStatusBarHeight(Context context, int defaultHeight) {
            // Looks up the platform "status_bar_height" dimension. An identifier of 0 means it was
            // not found and the given default is returned; otherwise the size comes back in
            // pixels.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                defaultHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
            return defaultHeight;
        }

        @TargetApi(19)
        public final void hideSystemUi(Window window) {
            final int flags;
            // From API 19 the immersive sticky flag is added, so swiped-in bars hide again on
            // their own; older versions get only the fullscreen and low-profile flags.
            if (Build.VERSION.SDK_INT >= 19) {
                flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            } else {
                flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        }

        public final void showSystemUi(Window window) {
            // Setting 0 clears every flag that hideSystemUi set.
            window.getDecorView().setSystemUiVisibility(0);
        }

        /**
         * A null cursor is allowed, and any exception from close is ignored.
         */
        public final void closeQuietly(Cursor cursor) {
            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Exception exc) {
                    // Ignore.
                }
            }
        }

        public final void appendWithSeparator(StringBuilder builder, String stringToAppend, String separator) {
            // Nothing is appended when the builder is null or the text is null or empty. The
            // separator is added only after existing content: appending "a" to an empty builder
            // gives "a", then "b" with ", " gives "a, b".
            if (null != builder && null != stringToAppend && !TextUtils.isEmpty(stringToAppend)) {
                boolean hasTail = builder.length() > 0;
                if (hasTail && !TextUtils.isEmpty(separator)) {
                    builder.append(separator);
                }
                builder.append(stringToAppend);
            }
        }

    }
}
