/*
 * Contract for a dimension lookup and for computing view positions from a menu height.
 */
package app.hooks;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public interface ViewMetrics {
    int getDimension(Context context);
    int[] findPositions(Activity activity, View view, int menuHeight);
}
