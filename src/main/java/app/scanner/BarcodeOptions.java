/*
 * Builds one barcode detector options object when the class is initialized and shares it through a
 * public constant.
 */
package app.scanner;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;

public final class BarcodeOptions {

    public static final FirebaseVisionBarcodeDetectorOptions options;

    static {
        FirebaseVisionBarcodeDetectorOptions.Builder builder = new FirebaseVisionBarcodeDetectorOptions.Builder();
        // Only QR codes are enabled, so detectors built from these options report no other barcode
        // formats.
        builder.setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE);
        FirebaseVisionBarcodeDetectorOptions check = builder.build();
        options = check;
    }
}
