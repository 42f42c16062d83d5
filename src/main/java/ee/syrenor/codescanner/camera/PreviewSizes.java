package ee.syrenor.codescanner.camera;

import android.hardware.Camera;

/**
 * Copies the camera sizes. The preview size is required, and the picture size may be null.
 */
public final class PreviewSizes {

  private final com.google.android.gms.common.m.a_2 previewSize;
  private final com.google.android.gms.common.m.a_2 pictureSize;

  public PreviewSizes(Camera.Size previewSize, Camera.Size pictureSize) {
    super();
    this.previewSize = new com.google.android.gms.common.m.a_2(previewSize.width, previewSize.height);
    if (pictureSize != null) {
      this.pictureSize = new com.google.android.gms.common.m.a_2(pictureSize.width, pictureSize.height);
    } else {
      this.pictureSize = null;
    }
  }

  public final com.google.android.gms.common.m.a_2 getPictureSize() {
    return this.pictureSize;
  }

  public final com.google.android.gms.common.m.a_2 getPreviewSize() {
    return this.previewSize;
  }
}
