// Stand-in for PhotoView 2.x's OnMatrixChangedListener (not served by any registry).
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {

    /** rect is where the image now shows, in the view's coordinates. */
    void onMatrixChanged(RectF rect);
}
