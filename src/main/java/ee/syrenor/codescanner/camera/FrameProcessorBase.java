package ee.syrenor.codescanner.camera;

import java.nio.ByteBuffer;

public abstract class FrameProcessorBase<T> implements FrameProcessor {

  /**
   * Newest waiting frame. Each process call replaces it, so frames arriving during detection are
   * dropped except the latest.
   */
  private ByteBuffer pendingData;
  private FrameMetadata pendingMetadata;

  // frame currently being processed
  private ByteBuffer processingData;
  private FrameMetadata processingMetadata;

  protected abstract b.b.a.b.h.h_2<T> detect(com.google.firebase.ml.vision.e.a_2 image);

  protected abstract void onSuccess(
      com.google.firebase.ml.vision.e.a_2 image, T results, GraphicOverlay graphicOverlay);

  protected abstract void onFailure(Exception e);

  /**
   * Moves the pending frame in flight. With none pending, the in-flight frame is cleared so the
   * next process call starts at once.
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
    com.google.firebase.ml.vision.e.b_2.a_2 bufferBuilder =
        new com.google.firebase.ml.vision.e.b_2.a_2();
    // 17 is the NV21 image format
    bufferBuilder.b(17);
    bufferBuilder.e(metadata.getWidth());
    bufferBuilder.c(metadata.getHeight());
    bufferBuilder.d(metadata.getRotation());
    com.google.firebase.ml.vision.e.b_2 frameMetadata = bufferBuilder.a();

    ByteBuffer frame = processingData;
    final com.google.firebase.ml.vision.e.a_2 image =
        com.google.firebase.ml.vision.e.a_2.a(frame, frameMetadata);

    detect(image)
        .f(
            new b.b.a.b.h.e_2<T>() {

              @Override
              public final void b(T results) {
                onSuccess(image, results, graphicOverlay);
                // Goes on with the newest frame queued while this one was being detected.
                runPending(FrameProcessorBase.this, graphicOverlay);
              }
            })
        .d(
            new b.b.a.b.h.d_2() {

              @Override
              public final void d(Exception it) {
                onFailure(it);
              }
            });
  }

  @Override
  public synchronized void process(
      ByteBuffer data, final FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
    pendingData = data;
    pendingMetadata = frameMetadata;
    // Starts detection only when no frame is in flight; otherwise this frame waits for the current
    // one.
    if (processingData == null && processingMetadata == null) {
      processFrame(graphicOverlay);
    }
  }

  public static final void runPending(FrameProcessorBase frameProcessorBase, GraphicOverlay graphicOverlay) {
    frameProcessorBase.processFrame(graphicOverlay);
  }
}
