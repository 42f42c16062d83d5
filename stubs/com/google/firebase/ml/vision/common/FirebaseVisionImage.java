// Stand-in for Firebase ML Kit's FirebaseVisionImage (not served by any registry): a camera frame
// in a byte buffer with its metadata.
package com.google.firebase.ml.vision.common;

import java.nio.ByteBuffer;

public class FirebaseVisionImage {

    private final ByteBuffer byteBuffer;
    private final FirebaseVisionImageMetadata metadata;

    private FirebaseVisionImage(ByteBuffer byteBuffer, FirebaseVisionImageMetadata metadata) {
        this.byteBuffer = byteBuffer;
        this.metadata = metadata;
    }

    public static FirebaseVisionImage fromByteBuffer(ByteBuffer byteBuffer, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage(byteBuffer, metadata);
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public FirebaseVisionImageMetadata getMetadata() {
        return metadata;
    }
}
