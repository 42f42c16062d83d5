/*
 * Runs detection on at most one frame at a time per instance and keeps only the newest frame that
 * arrives meanwhile. Each frame given to process is stored as pending. If nothing is in progress,
 * it is moved to processing and wrapped as an NV21 image for the subclass's detect task. When that
 * task succeeds or fails, the subclass hook runs and then runPending takes the pending frame, if
 * any. With no pending frame the processing fields become null, so the next process call starts
 * detection at once.
 */
package ee.syrenor.codescanner.camera;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.nio.ByteBuffer;

public abstract class FrameProcessorBase<T> implements FrameProcessor {

  /**
   * Overwritten by every process call, so frames arriving during one detection are dropped except
   * the last.
   */
  private ByteBuffer pendingData;
  private FrameMetadata pendingMetadata;

  // frame currently being processed
  private ByteBuffer processingData;
  private FrameMetadata processingMetadata;

  protected abstract Task<T> detect(FirebaseVisionImage image);

  protected abstract void onSuccess(
      FirebaseVisionImage image, T results, GraphicOverlay graphicOverlay);

  protected abstract void onFailure(Exception e);

  /**
   * Synchronized with process so a frame handed over during the swap is not lost. When pending is
   * empty, this call leaves the processing fields null, which marks the processor idle.
   */
  private synchronized void processFrame(GraphicOverlay graphicOverlay) {
    processingData = pendingData;
    processingMetadata = pendingMetadata;
    pendingData = null;
    pendingMetadata = null;
    if (processingData == null || processingMetadata == null) {
      return;
    }

    FrameMetadata metadata = processingMetadata;
    FirebaseVisionImageMetadata.Builder bufferBuilder =
        new FirebaseVisionImageMetadata.Builder();
    // 17 is the NV21 image format
    bufferBuilder.setFormat(17);
    bufferBuilder.setWidth(metadata.getWidth());
    bufferBuilder.setHeight(metadata.getHeight());
    // The rotation is passed through unchanged, so FrameMetadata must already hold a value that
    // FirebaseVisionImageMetadata accepts.
    bufferBuilder.setRotation(metadata.getRotation());
    FirebaseVisionImageMetadata frameMetadata = bufferBuilder.build();

    ByteBuffer frame = processingData;
    final FirebaseVisionImage image =
        FirebaseVisionImage.fromByteBuffer(frame, frameMetadata);

    detect(image)
        .addOnSuccessListener(
            new OnSuccessListener<T>() {

              @Override
              public final void onSuccess(T results) {
                FrameProcessorBase.this.onSuccess(image, results, graphicOverlay);
                // Chaining the next frame after the hook keeps detections sequential; a failed
                // detection continues the chain the same way.
                runPending(FrameProcessorBase.this, graphicOverlay);
              }
            })
        .addOnFailureListener(
            new OnFailureListener() {

              @Override
              public final void onFailure(Exception it) {
                FrameProcessorBase.this.onFailure(it);
                runPending(FrameProcessorBase.this, graphicOverlay);
              }
            });
  }

  @Override
  public synchronized void process(
      ByteBuffer data, final FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
    pendingData = data;
    pendingMetadata = frameMetadata;
    // A frame is in progress whenever the processing fields are non-null; this frame then waits in
    // pending until the current task completes.
    if (processingData == null && processingMetadata == null) {
      processFrame(graphicOverlay);
    }
  }

  public static final void runPending(FrameProcessorBase frameProcessorBase, GraphicOverlay graphicOverlay) {
    frameProcessorBase.processFrame(graphicOverlay);
  }
}
