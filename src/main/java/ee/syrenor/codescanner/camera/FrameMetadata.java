package ee.syrenor.codescanner.camera;

/**
 * Size and rotation of one preview frame, as the camera delivered it.
 */
public final class FrameMetadata {

  private final int width;
  private final int height;
  private final int rotation;

  public FrameMetadata(int width, int height, int rotation) {
    this.width = width;
    this.height = height;
    this.rotation = rotation;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getRotation() {
    return rotation;
  }
}
