// Stand-in for Firebase ML Kit's FirebaseVisionBarcode (not served by any registry): one detected
// barcode, its box in the upright image and its value.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Rect;

public class FirebaseVisionBarcode {

    public static final int FORMAT_QR_CODE = 256;

    private final Rect boundingBox;
    private final String displayValue;

    FirebaseVisionBarcode(Rect boundingBox, String displayValue) {
        this.boundingBox = boundingBox;
        this.displayValue = displayValue;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
