/*
 * IOException subtype that carries only a message, with no cause.
 */
package ee.syrenor.codescanner.camera;

import java.io.IOException;

public final class CameraStartException extends IOException {

  public CameraStartException(String message) {
    super(message);
  }
}
