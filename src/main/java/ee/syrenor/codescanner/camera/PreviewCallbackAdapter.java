package ee.syrenor.codescanner.camera;

import android.hardware.Camera;

import kotlin.jvm.functions.Function2;

final class PreviewCallbackAdapter implements Camera.PreviewCallback {

  private final Function2 processor;

  /**
   * Every preview frame is passed unchanged, with its camera, to invoke.
   */
  PreviewCallbackAdapter(Function2 previewCallback) {
    super();
    processor = previewCallback;
  }

  @Override
  public final void onPreviewFrame(byte[] data, Camera camera) {
    processor.invoke(data, camera);
  }
}
