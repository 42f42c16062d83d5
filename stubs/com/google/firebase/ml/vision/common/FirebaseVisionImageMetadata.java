// Stand-in for Firebase ML Kit's FirebaseVisionImageMetadata (not served by any registry): format,
// size and rotation (quarter turns) of a camera frame, with the builder the app calls.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {

    public static final int IMAGE_FORMAT_NV21 = 17;

    private final int format;
    private final int width;
    private final int height;
    private final int rotation;

    private FirebaseVisionImageMetadata(Builder builder) {
        format = builder.format;
        width = builder.width;
        height = builder.height;
        rotation = builder.rotation;
    }

    public int getFormat() {
        return format;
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

    public static class Builder {
        private int format = IMAGE_FORMAT_NV21;
        private int width;
        private int height;
        private int rotation;

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(this);
        }
    }
}
