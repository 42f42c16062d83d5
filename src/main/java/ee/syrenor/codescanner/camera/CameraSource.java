package ee.syrenor.codescanner.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;

import app.camera.CameraUtils;
import app.scanner.analyzer.BarcodeAnalyzer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import kotlin.Unit;

/**
 * Runs the back camera's preview on a surface and hands every preview frame (NV21), with its size
 * and rotation, to the frame processor on a thread of its own. Frames arriving while the processor
 * is busy replace the one still waiting.
 */
public class CameraSource {

  private final GraphicOverlay graphicOverlay;
  private final Context context;
  private final Object frameLock = new Object();

  private Camera camera;
  private FrameProcessor frameProcessor;
  private Size previewSize;
  private int rotation;
  private Thread processingThread;
  private boolean processing;
  private ByteBuffer pendingFrame;

  public CameraSource(GraphicOverlay graphicOverlay) {
    this.graphicOverlay = graphicOverlay;
    this.context = graphicOverlay.getContext();
  }

  /**
   * Opens the camera and starts its preview on the holder's surface; does nothing when it already
   * runs.
   */
  public synchronized void start(SurfaceHolder surfaceHolder) throws IOException {
    if (camera != null) {
      return;
    }
    camera = createCamera();
    camera.setPreviewDisplay(surfaceHolder);
    camera.startPreview();

    synchronized (frameLock) {
      processing = true;
      pendingFrame = null;
    }
    processingThread = new Thread(this::processFrames, "CameraSource");
    processingThread.start();
  }

  public synchronized void stop() {
    synchronized (frameLock) {
      processing = false;
      pendingFrame = null;
      frameLock.notifyAll();
    }
    if (processingThread != null) {
      try {
        processingThread.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      processingThread = null;
    }
    if (camera != null) {
      camera.stopPreview();
      camera.setPreviewCallback(null);
      try {
        camera.setPreviewDisplay(null);
      } catch (IOException ignored) {
        // The camera is released right after, so a surface that can't be detached does no harm.
      }
      camera.release();
      camera = null;
    }
  }

  /**
   * Stops the camera and the frame processor; this source is not used again afterwards.
   */
  public void release() {
    graphicOverlay.clear();
    stop();
    synchronized (frameLock) {
      if (frameProcessor != null) {
        frameProcessor.stop();
      }
    }
  }

  public void setFrameProcessor(FrameProcessor processor) {
    graphicOverlay.clear();
    synchronized (frameLock) {
      if (frameProcessor != null) {
        frameProcessor.stop();
      }
      frameProcessor = processor;
    }
  }

  /**
   * Null until the camera has been opened.
   */
  public Size getPreviewSize() {
    return previewSize;
  }

  /**
   * The workflow model of the barcode analyzer, or null while no analyzer is set.
   */
  public ScanWorkflowViewModel getWorkflowModel() {
    FrameProcessor processor = frameProcessor;
    return processor instanceof BarcodeAnalyzer ? ((BarcodeAnalyzer) processor).getWorkflowModel() : null;
  }

  private Camera createCamera() throws IOException {
    int cameraId = findBackCamera();
    if (cameraId < 0) {
      throw new CameraSourceException("No back camera on this device.");
    }
    Camera newCamera;
    try {
      newCamera = Camera.open(cameraId);
    } catch (RuntimeException e) {
      throw new CameraStartException("Failed to open the camera: " + e.getMessage());
    }
    if (newCamera == null) {
      throw new CameraStartException("Failed to open the camera.");
    }

    PreviewSizes sizes = selectSizes(newCamera);
    if (sizes == null) {
      newCamera.release();
      throw new CameraStartException("Could not find a suitable preview size.");
    }
    previewSize = sizes.getPreviewSize();

    Camera.Parameters parameters = newCamera.getParameters();
    parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
    Size pictureSize = sizes.getPictureSize();
    if (pictureSize != null) {
      parameters.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());
    }
    parameters.setPreviewFormat(ImageFormat.NV21);
    List<String> focusModes = parameters.getSupportedFocusModes();
    if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }
    setRotation(newCamera, parameters, cameraId);
    newCamera.setParameters(parameters);

    newCamera.setPreviewCallback(new PreviewCallbackAdapter((data, cam) -> {
      onPreviewFrame((byte[]) data);
      return Unit.INSTANCE;
    }));
    return newCamera;
  }

  private static int findBackCamera() {
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The preview size nearest to the screen's size, taken landscape as the camera sees it.
   */
  private PreviewSizes selectSizes(Camera camera) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int targetLong = Math.max(metrics.widthPixels, metrics.heightPixels);
    int targetShort = Math.min(metrics.widthPixels, metrics.heightPixels);
    PreviewSizes best = null;
    int bestDiff = Integer.MAX_VALUE;
    for (PreviewSizes candidate : CameraUtils.instance.findPreviewPictureSizes(camera)) {
      Size size = candidate.getPreviewSize();
      int diff = Math.abs(size.getWidth() - targetLong) + Math.abs(size.getHeight() - targetShort);
      if (diff < bestDiff) {
        best = candidate;
        bestDiff = diff;
      }
    }
    return best;
  }

  /**
   * Turns the preview to the screen's rotation and keeps the frame rotation (in quarter turns) for
   * the detector.
   */
  private void setRotation(Camera camera, Camera.Parameters parameters, int cameraId) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int degrees;
    switch (windowManager.getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      default:
        degrees = 0;
    }
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    int angle = (info.orientation - degrees + 360) % 360;
    rotation = angle / 90;
    camera.setDisplayOrientation(angle);
    parameters.setRotation(angle);
  }

  private void onPreviewFrame(byte[] data) {
    synchronized (frameLock) {
      if (!processing) {
        return;
      }
      pendingFrame = ByteBuffer.wrap(data);
      frameLock.notifyAll();
    }
  }

  private void processFrames() {
    while (true) {
      ByteBuffer frame;
      FrameProcessor processor;
      synchronized (frameLock) {
        while (processing && pendingFrame == null) {
          try {
            frameLock.wait();
          } catch (InterruptedException e) {
            return;
          }
        }
        if (!processing) {
          return;
        }
        frame = pendingFrame;
        pendingFrame = null;
        processor = frameProcessor;
      }
      if (processor != null) {
        processor.process(frame, new FrameMetadata(previewSize.getWidth(), previewSize.getHeight(), rotation), graphicOverlay);
      }
    }
  }
}
