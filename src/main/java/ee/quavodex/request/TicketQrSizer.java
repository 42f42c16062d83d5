/*
 * Computes a square size in pixels for a ticket's QR code view. findPositions chooses a reference
 * size, either the share image size or the usable screen size. It measures the view at exactly
 * that size, takes 65 percent of the shorter side minus two margins, and caps the result at 40
 * millimetres converted to pixels. It returns the result as [width, height]; getDimension returns
 * the 40 mm cap on its own.
 */
package ee.quavodex.request;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import app.hooks.ViewMetrics;

import app.logging.Logger;

import app.util.ScreenUtils;
import app.util.ShareHelper;

import ee.quavodex.R;

public class TicketQrSizer implements ViewMetrics {

    private Logger logger;

    public TicketQrSizer() {
        logger = Logger.forObject(this);
    }

    @Override
    public int[] findPositions(final Activity activity, final View tempView, final int mode) {
        final int dim = millimetersToPixels(activity, 40);
        int[] size;

        // Mode 1 sizes against the share image; any other mode sizes against the usable screen.
        if (mode == 1) {
            size = ShareHelper.getShareImageSize(activity);
        } else {
            size = ScreenUtils.getUsableScreenSize(activity);
        }

        return measureQrCode(activity, tempView, size, dim);
    }

    private int[] measureQrCode(Context context, View qrCodeView, int[] imageSize, int minDim) {
        int[] positions = new int[2];

        // EXACTLY specs ask the view to take the reference width and height, so its measured size
        // normally equals imageSize.
        qrCodeView.measure(
                View.MeasureSpec.makeMeasureSpec(imageSize[0], View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(imageSize[1], View.MeasureSpec.EXACTLY)
        );

        int margin = context.getResources().getDimensionPixelSize(R.dimen.ticket_item_gap);
        int minWidth = qrCodeView.getMeasuredWidth();
        int minHeight = qrCodeView.getMeasuredHeight();
        // A margin on each side comes off the shorter side; for example, a 1080x1920 measure with
        // a 24 px margin gives 1080 - 48 = 1032.
        int tempWidth = Math.min(minWidth, minHeight) - 2 * margin;

        double allowedScale = 0.65D;

        double targetWidth = allowedScale * (double) tempWidth;
        // The cast truncates: 0.65 * 1032 = 670.8 becomes 670.
        int tempSize = (int) targetWidth;
        logger.debug("calculateTicketQRCardSize - calculated the QR code size based on the screen size to " + tempSize + "x" + tempSize);

        // The physical cap wins on large screens; if 40 mm is 600 px on the device, 670 becomes
        // 600.
        if (tempSize > minDim) {
            tempSize = minDim;
            logger.debug("calculateTicketQRCardSize - limited the QR code size to " + minDim + "x" + minDim);
        }

        tempWidth = tempSize;
        int tempHeight = tempSize;
        positions[0] = tempWidth;
        positions[1] = tempHeight;
        return positions;
    }

    /**
     * Converts millimeters to pixels on the current device
     * @param context Any context
     * @param mm The value in millimeters
     * @return The value in pixels
     */
    private int millimetersToPixels(Context context, float mm) {
        // The millimetre conversion uses the display's horizontal density, and the result is
        // rounded to the nearest whole pixel.
        int pixels = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics()
        ));
        logger.debug("millimetersToPixels - " + mm + " mm is " + pixels + " pixels on this device");
        return pixels;
    }

    @Override
    public int getDimension(final Context context) {
        final int minDim = millimetersToPixels(context, 40);
        return minDim;
    }
}
