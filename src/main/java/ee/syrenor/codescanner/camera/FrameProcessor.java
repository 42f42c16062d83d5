/*
 * Contract for objects that take frame bytes with metadata and an overlay, and can be stopped.
 */
package ee.syrenor.codescanner.camera;

import java.nio.ByteBuffer;

public interface FrameProcessor {

    void stop();

    void process(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay);
}
