package ee.syrenor.codescanner.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrFrameDetectionTest {

    @Test
    public void qrCodeInNv21FrameIsDecoded() throws Exception {
        int width = 320, height = 240, left = 60, top = 20;
        BitMatrix code = new QRCodeWriter().encode("TICKET-42", BarcodeFormat.QR_CODE, 200, 200);
        // NV21: the Y plane (luminance, white around the code), then the interleaved VU plane.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) nv21[(top + y) * width + left + x] = 0;
            }
        }
        FirebaseVisionImage image = FirebaseVisionImage.fromByteBuffer(ByteBuffer.wrap(nv21),
                new FirebaseVisionImageMetadata.Builder().setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                        .setWidth(width).setHeight(height).setRotation(0).build());
        FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance().getVisionBarcodeDetector(
                new FirebaseVisionBarcodeDetectorOptions.Builder().setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE).build());

        Task<List<FirebaseVisionBarcode>> task = detector.detectInImage(image);
        for (int i = 0; i < 1000 && !task.isComplete(); i++) Thread.sleep(10);
        detector.close();

        List<FirebaseVisionBarcode> barcodes = task.getResult();
        assertEquals(1, barcodes.size());
        assertEquals("TICKET-42", barcodes.get(0).getDisplayValue());
        assertTrue(new Rect(left, top, left + 200, top + 200).contains(barcodes.get(0).getBoundingBox()));
    }
}
