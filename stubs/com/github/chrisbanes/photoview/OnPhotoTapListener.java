// Stand-in for PhotoView 2.x's OnPhotoTapListener (not served by any registry).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /** x and y are where the tap fell, as fractions 0..1 of the image's width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
