// Stand-in for PhotoView 2.x's PhotoViewAttacher (not served by any registry): places the image by
// its scale type (base matrix), applies the user's zoom and pan on top (supp matrix), keeps the
// image over the view, and reports taps and matrix changes.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

    private final ImageView view;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float minScale = 1f;
    private float maxScale = 3f;
    private boolean zoomable = true;
    private OnPhotoTapListener photoTapListener;
    private OnMatrixChangedListener matrixChangeListener;

    public PhotoViewAttacher(ImageView view) {
        this.view = view;
        view.setOnTouchListener(this);
        // Only single taps and one-finger drags are handled here, with no double-tap zoom and no
        // fling, both of which PhotoView has.
        gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                view.performClick();
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(view, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoomable) {
                    suppMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor())) / scale;
                if (zoomable) {
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    apply();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms about the view's centre; the change is made at once whether or not animate is asked. */
    void setScale(float scale, boolean animate) {
        // Any scale is taken, with no range check, whereas PhotoView throws an
        // IllegalArgumentException for a scale outside the minimum and maximum.
        suppMatrix.setScale(scale, scale, width() / 2f, height() / 2f);
        apply();
    }

    float getMinimumScale() {
        return minScale;
    }

    float getMaximumScale() {
        return maxScale;
    }

    void setMinimumScale(float scale) {
        // The minimum is stored without a check, whereas PhotoView throws when the minimum, medium
        // and maximum scales are out of order.
        minScale = scale;
    }

    void setMaximumScale(float scale) {
        maxScale = scale;
    }

    void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    void getSuppMatrix(Matrix matrix) {
        matrix.set(suppMatrix);
    }

    boolean setSuppMatrix(Matrix matrix) {
        suppMatrix.set(matrix);
        apply();
        return true;
    }

    /** Places the current image afresh by the scale type and drops the user's zoom and pan. */
    public void update() {
        Drawable drawable = view.getDrawable();
        float width = width();
        float height = height();
        baseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            if (scaleType == ImageView.ScaleType.CENTER || scaleType == ImageView.ScaleType.CENTER_CROP
                    || scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                float scale = scaleType == ImageView.ScaleType.CENTER ? 1f
                        : scaleType == ImageView.ScaleType.CENTER_CROP ? Math.max(width / dw, height / dh)
                        : Math.min(1f, Math.min(width / dw, height / dh));
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((width - dw * scale) / 2f, (height - dh * scale) / 2f);
            } else {
                Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                        : scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, width, height), fit);
            }
        }
        suppMatrix.reset();
        apply();
    }

    private RectF getDisplayRect() {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** Keeps the image over the view (centred where smaller), then shows it and reports the change. */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            suppMatrix.postTranslate(fitShift(rect.left, rect.right, width()), fitShift(rect.top, rect.bottom, height()));
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        view.setImageMatrix(drawMatrix);
        if (matrixChangeListener != null && rect != null) {
            matrixChangeListener.onMatrixChanged(getDisplayRect());
        }
    }

    private float width() {
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    private float height() {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    private static float fitShift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
