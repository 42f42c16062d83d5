/*
 * Contract for highlighting a view in an activity with a message and a hex color.
 */
package app.hooks;

import android.app.Activity;
import android.view.View;

public interface ActivityHighlighter {
    void highlight(String message, String colorHex, Activity activity, View view);
}
