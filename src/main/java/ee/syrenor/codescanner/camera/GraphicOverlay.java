/*
 * Transparent view that draws a locked list of graphics over the camera preview and converts
 * rectangles from preview coordinates into view coordinates. setCameraInfo records the preview
 * size, swapped in portrait. Each onDraw derives the x and y scale factors from the view size
 * divided by that preview size. translateRect uses the scale from the latest draw.
 */
package ee.syrenor.codescanner.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.camera.CameraUtils;

import java.util.ArrayList;

public final class GraphicOverlay extends View {

  private final Object lock = new Object();
  /**
   * Stays 1.0 until a draw happens with a known preview size, so earlier translations return the
   * input coordinates unchanged.
   */
  private float scaleX = 1.0f;
  private float scaleY = 1.0f;
  /**
   * Guarded by lock, because clear and onDraw may run on different threads.
   */
  private final ArrayList<Graphic> graphics = new ArrayList<>();
  private int previewWidth;
  private int previewHeight;

  public GraphicOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private float translateX(float x) {
    return x * scaleX;
  }

  private float translateY(float y) {
    return y * scaleY;
  }

  public void clear() {
    synchronized (lock) {
      graphics.clear();
    }
    // postInvalidate can be called from a non-UI thread, so redrawing after the list is emptied
    // does not require the main thread.
    postInvalidate();
  }

  public static abstract class Graphic {
    public abstract void draw(Canvas canvas);
  }

  /**
   * Example: a 720x1280 preview shown in a 1080x1920 view gives a scale of 1.5 on each axis, so a
   * left edge at 100 maps to 150.
   */
  public RectF translateRect(Rect rect) {
    return new RectF(translateX(rect.left), translateY(rect.top), translateX(rect.right), translateY(rect.bottom));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (previewWidth > 0 && previewHeight > 0) {
      scaleX = ((float) getWidth()) / previewWidth;
      scaleY = ((float) getHeight()) / previewHeight;
    }

    synchronized (lock) {
      for (Graphic graphic : graphics) {
        graphic.draw(canvas);
      }
    }
  }

  /**
   * A null preview size leaves the previous dimensions, and thus the previous scale, in place.
   */
  public void setCameraInfo(CameraSource cameraSource) {
    com.google.android.gms.common.images.Size size = cameraSource.getPreviewSize();
    if (size != null) {
      if (CameraUtils.instance.isPortrait(getContext())) {
        previewWidth = size.getHeight();
        previewHeight = size.getWidth();
      } else {
        previewWidth = size.getWidth();
        previewHeight = size.getHeight();
      }
    }
  }
}
