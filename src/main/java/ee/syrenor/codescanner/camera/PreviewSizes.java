/*
 * Immutable pair of camera sizes converted from Camera.Size to the Play services Size type.
 */
package ee.syrenor.codescanner.camera;

import android.hardware.Camera;

public final class PreviewSizes {

  private final com.google.android.gms.common.images.Size previewSize;
  private final com.google.android.gms.common.images.Size pictureSize;

  /**
   * previewSize must be non-null, because its fields are read directly. pictureSize may be null,
   * and getPictureSize then returns null.
   */
  public PreviewSizes(Camera.Size previewSize, Camera.Size pictureSize) {
    super();
    this.previewSize = new com.google.android.gms.common.images.Size(previewSize.width, previewSize.height);
    if (pictureSize != null) {
      this.pictureSize = new com.google.android.gms.common.images.Size(pictureSize.width, pictureSize.height);
    } else {
      this.pictureSize = null;
    }
  }

  public final com.google.android.gms.common.images.Size getPictureSize() {
    return this.pictureSize;
  }

  public final com.google.android.gms.common.images.Size getPreviewSize() {
    return this.previewSize;
  }
}
