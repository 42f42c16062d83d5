package ee.syrenor.codescanner.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.scanner.analyzer.BarcodeAnalyzer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A camera frame with a QR code under the overlay centre goes through the app's analyzer to the workflow model. */
@RunWith(RobolectricTestRunner.class)
public class QrFrameDetectionTest {

    /** An NV21 frame, white around a QR code of the text placed with its top left corner at left, top. */
    public static byte[] qrFrame(String text, int width, int height, int left, int top) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21: the Y plane (luminance, white around the code), then the interleaved VU plane.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) nv21[(top + y) * width + left + x] = 0;
            }
        }
        return nv21;
    }

    @Test
    public void qrCodeInCentreOfFrameIsDetected() throws Exception {
        int width = 320, height = 240;
        byte[] nv21 = qrFrame("TICKET-42", width, height, 60, 20);
        // The overlay covers the frame one to one, so its centre is the frame's.
        GraphicOverlay overlay = new GraphicOverlay(RuntimeEnvironment.getApplication(), null);
        overlay.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, width, height);
        ScanWorkflowViewModel model = new ScanWorkflowViewModel();
        model.setState(ScanWorkflowViewModel.WorkflowState.DETECTING);
        shadowOf(Looper.getMainLooper()).idle();
        BarcodeAnalyzer analyzer = new BarcodeAnalyzer(model);

        analyzer.process(ByteBuffer.wrap(nv21), new FrameMetadata(width, height, 0), overlay);
        for (int i = 0; i < 200 && model.getBarcodeLiveData().getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        analyzer.stop();

        assertEquals("TICKET-42", model.getBarcodeLiveData().getValue().getDisplayValue());
        assertEquals(ScanWorkflowViewModel.WorkflowState.DETECTED, model.getWorkflowState().getValue());
    }
}
