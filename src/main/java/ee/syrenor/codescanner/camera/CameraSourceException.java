/*
 * IOException subtype that carries only a message, with no cause.
 */
package ee.syrenor.codescanner.camera;

import java.io.IOException;

public final class CameraSourceException extends IOException {

  public CameraSourceException(String message) {
    super(message);
  }
}
