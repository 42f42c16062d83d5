// Stand-in for Firebase ML Kit's FirebaseVisionBarcodeDetector (not served by any registry):
// decodes the NV21 frame with ZXing on its own thread and answers the barcodes found, with their
// box turned by the frame's rotation into the upright image.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseVisionBarcodeDetector implements Closeable {

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "barcode-detector");
        thread.setDaemon(true);
        return thread;
    });

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        // No format set means all formats; otherwise only the formats asked for.
        if (options.formats != 0) {
            List<BarcodeFormat> formats = new ArrayList<>();
            // Only the QR bit maps to a ZXing format, so other requested format bits add nothing
            // to the list.
            if ((options.formats & FirebaseVisionBarcode.FORMAT_QR_CODE) != 0) {
                formats.add(BarcodeFormat.QR_CODE);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        return Tasks.call(executor, () -> detect(image));
    }

    private List<FirebaseVisionBarcode> detect(FirebaseVisionImage image) {
        FirebaseVisionImageMetadata metadata = image.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        ByteBuffer buffer = image.getByteBuffer().duplicate();
        byte[] nv21 = new byte[buffer.remaining()];
        buffer.get(nv21);
        // The Y plane at the start of an NV21 frame is the luminance ZXing reads.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException nothingFound) {
            return Collections.emptyList();
        }
        Rect box = null;
        for (ResultPoint point : result.getResultPoints()) {
            int[] p = upright(point.getX(), point.getY(), width, height, metadata.getRotation());
            if (box == null) {
                box = new Rect(p[0], p[1], p[0], p[1]);
            } else {
                box.union(p[0], p[1]);
            }
        }
        // At most one barcode is reported per frame, unlike ML Kit, which can report several. The
        // box spans only ZXing's result points, such as a QR code's finder centres, so it lies
        // inside the code rather than around it.
        return Collections.singletonList(new FirebaseVisionBarcode(box, result.getText()));
    }

    /** A point of the frame in the frame turned clockwise by rotation quarter turns. */
    private static int[] upright(float x, float y, int width, int height, int rotation) {
        switch (rotation) {
            case 1:
                return new int[] {Math.round(height - y), Math.round(x)};
            case 2:
                return new int[] {Math.round(width - x), Math.round(height - y)};
            case 3:
                return new int[] {Math.round(y), Math.round(width - x)};
            default:
                return new int[] {Math.round(x), Math.round(y)};
        }
    }

    @Override
    public void close() throws IOException {
        executor.shutdown();
    }
}
