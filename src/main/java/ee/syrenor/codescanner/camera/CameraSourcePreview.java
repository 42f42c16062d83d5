/*
 * Shows a camera preview on an internal SurfaceView and sizes its children to the preview's aspect
 * ratio, cropping evenly top and bottom when the scaled preview is taller than the view. The
 * camera starts only once start has been called and the surface exists. Whichever of the two
 * happens second triggers startIfReady, and each layout pass retries it. Start failures are logged
 * and posted to the camera source's workflow error LiveData instead of being thrown from layout or
 * surface callbacks.
 */
package ee.syrenor.codescanner.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.common.images.Size;

import app.camera.CameraUtils;
import app.logging.Logger;
import ee.quavodex.R;

import java.io.IOException;

/**
 * Displays a camera preview based on the received {@link CameraSource}. Intended to be used with
 * {@link GraphicOverlay} to give the preview custom graphics.
 */
public final class CameraSourcePreview extends FrameLayout {

  private final Logger errorReporter = Logger.of(this);

  private final SurfaceView surfaceView;

  private CameraSource cameraSource;

  private boolean startRequested;
  private boolean surfaceReady;

  /**
   * Last non-null preview size reported by the camera source; it is kept after stop so layout
   * keeps the same ratio.
   */
  private Size previewSize;
  private GraphicOverlay graphicOverlay;

  public CameraSourcePreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    surfaceView = new SurfaceView(context);
    surfaceView.getHolder().addCallback(new SurfaceCallback());
    addView(surfaceView);
  }

  /**
   * Clearing startRequested at the end keeps later layout passes and surface recreations from
   * starting the camera again until start is called anew. If the camera start throws, the flag
   * stays set and the next call retries.
   */
  private void startIfReady() throws IOException {
    if (startRequested && surfaceReady) {
      if (cameraSource != null) {
        cameraSource.start(surfaceView.getHolder());
      }
      requestLayout();

      if (graphicOverlay != null) {
        if (cameraSource != null) {
          graphicOverlay.setCameraInfo(cameraSource);
        }
        graphicOverlay.clear();
      }
      startRequested = false;
    }
  }

  public void start(CameraSource cameraSource) throws IOException {
    this.cameraSource = cameraSource;
    this.startRequested = true;
    startIfReady();
  }

  /**
   * Does nothing if no source is set. surfaceReady is left alone, so a later start begins at once
   * if the surface still exists.
   */
  public void stop() {
    if (cameraSource != null) {
      cameraSource.stop();
      this.cameraSource = null;
      this.startRequested = false;
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // May be null if no descendant has this id; every use of the overlay checks for null.
    this.graphicOverlay = findViewById(R.id.overlay_code_scanner);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int width = right - left;
    int height = bottom - top;

    if (cameraSource != null) {
      Size size = cameraSource.getPreviewSize();
      if (size != null) {
        previewSize = size;
      }
    }

    // In portrait the preview's width and height are swapped, because the sensor size is given in
    // landscape orientation.
    float ratio; // The aspect ratio
    if (previewSize != null) {
      Size size = previewSize;

      if (CameraUtils.instance.isPortrait(getContext())) {
        ratio = (float) size.getHeight() / size.getWidth();
      } else {
        ratio = (float) size.getWidth() / size.getHeight();
      }
    } else {
      // With no known preview size the view's own ratio is used, so layoutHeight equals the view
      // height (up to rounding) and children fill the view.
      ratio = (float) width / height;
    }

    int layoutHeight = (int) (width / ratio);

    // There might be 2 different layout cases that we need to handle.
    if (layoutHeight <= height) {
      for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
        getChildAt(i).layout(0, 0, width, layoutHeight);
      }
    } else {
      // Example: a 1280x720 preview in portrait gives ratio 0.5625; a width of 1080 gives
      // layoutHeight 1920; a height of 1600 gives overflow 160. Children then span -160 to 1760,
      // and the excess is cropped equally at top and bottom.
      int overflow = (layoutHeight - height) / 2;

      for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
        getChildAt(i).layout(0, -overflow, width, height + overflow);
      }
    }

    try {
      // Keeps the IOException handler legal; starting the camera may throw it undeclared.
      if (false) {
        throw (IOException) null;
      }
      startIfReady();
    } catch (IOException e) {
      errorReporter.error(e, "Could not start camera source.");

      CameraSource cameraSource = this.cameraSource;
      if (cameraSource != null) {
        ScanWorkflowViewModel workflowViewModel = cameraSource.getWorkflowModel();
        if (workflowViewModel != null) {
          MutableLiveData<Throwable> errorObserver = workflowViewModel.getError();
          if (errorObserver != null) {
            // postValue can be called off the main thread; observers receive the exception on the
            // main thread.
            errorObserver.postValue(e);
          }
        }
      }
    }
  }

  private final class SurfaceCallback implements SurfaceHolder.Callback {

    @Override
    public void surfaceCreated(SurfaceHolder surface) {
      surfaceReady = true;
      try {
        // Keeps the IOException handler legal; starting the camera may throw it undeclared.
        if (false) {
          throw (IOException) null;
        }
        startIfReady();
      } catch (IOException e) {
        errorReporter.error(e, "Could not start camera source.");

        CameraSource cameraSource = CameraSourcePreview.this.cameraSource;
        if (cameraSource != null) {
          ScanWorkflowViewModel workflowViewModel = cameraSource.getWorkflowModel();
          if (workflowViewModel != null) {
            MutableLiveData<Throwable> errorObserver = workflowViewModel.getError();
            if (errorObserver != null) {
              errorObserver.postValue(e);
            }
          }
        }
      }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surface) {
      // Only marks the surface as gone; the camera source is not stopped here.
      surfaceReady = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
  }
}
