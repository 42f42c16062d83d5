package ee.syrenor.codescanner.camera;

import android.hardware.Camera;

import h.o.b.p;

final class PreviewCallbackAdapter implements Camera.PreviewCallback {

  private final p processor;

  /**
   * Every preview frame is passed unchanged, with its camera, to b.
   */
  PreviewCallbackAdapter(p previewCallback) {
    super();
    processor = previewCallback;
  }

  @Override
  public final void onPreviewFrame(byte[] data, Camera camera) {
    processor.b(data, camera);
  }
}
