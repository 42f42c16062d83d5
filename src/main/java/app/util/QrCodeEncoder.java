/*
 * Renders a string as a QR code bitmap with ZXing, using error correction level Q and a quiet zone
 * of at least 3 px. UTF-8 is requested only when the text has a character above 255. The bit
 * matrix is copied pixel by pixel into an ARGB_8888 bitmap, black for set modules and white for
 * the rest.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeEncoder {
    private static final ErrorCorrectionLevel ERROR_CORRECTION_LEVEL = ErrorCorrectionLevel.Q;
    private static final BarcodeFormat QR_FORMAT = BarcodeFormat.QR_CODE;

    public static Bitmap encodeAsBitmap(Context context, String strToEncode, int imgWidth, int imgHeight) throws WriterException {
        // Null text yields a null bitmap rather than an exception.
        if (strToEncode == null)
            return null;

        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, getQuietZone(context));
        hints.put(EncodeHintType.ERROR_CORRECTION, ERROR_CORRECTION_LEVEL);
        String encoding = chooseCharset(strToEncode);
        // Without a charset hint, ZXing uses its own default. The hint is added only when
        // chooseCharset finds a character above 255.
        if (encoding != null) hints.put(EncodeHintType.CHARACTER_SET, encoding);

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // Errors raised as IllegalArgumentException return null, while a WriterException still
            // propagates to the caller.
            result = writer.encode(strToEncode, QR_FORMAT, imgWidth, imgHeight, hints);
        } catch (IllegalArgumentException iae) {
            app.logging.Logger.forClass(QrCodeEncoder.class).error(iae, "encodeAsBitmap");
            return null;
        }

        int width = result.getWidth();

        int[] enclosing = new int[]{0, 0, result.getWidth(), result.getHeight()};
        int left   = enclosing[0]; // this is always just zero
        int top    = enclosing[1]; // this is always just zero
        int right  = enclosing[2]; // this is just result.getWidth()
        int bottom = enclosing[3]; // this is just result.getHeight()

        // The array is row-major, so the module at x, y lands at y * width + x. In a matrix 3
        // wide, x 1, y 1 is index 4.
        int[] pixels = new int[right * bottom];
        for (int y = top; y < bottom; y++) { // for each row
            int offset = y * width + left; // row * width plus left margin (= 0)
            for (int x = left; x < right; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(right, bottom, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, right, 0, 0, right, bottom);
        return bitmap;
    }

    private static int getQuietZone(Context context) {
        // Whatever dpToPx returns, values below 3 are raised to 3: a result of 2 becomes 3, while
        // 4 stays 4.
        int quietZone = VoucherFormat.INSTANCE.dpToPx(context, 1.f);
        // never let the quiet zone be thinner than 3 px
        return Math.max(3, quietZone);
    }

    private static String chooseCharset(CharSequence str) {
        String encoding = null;
        for (int n = 0; n < str.length(); n++) {
            if (str.charAt(n) > 255) {
                encoding = "UTF-8";
                break;
            }
        }
        return encoding;
    }
}
