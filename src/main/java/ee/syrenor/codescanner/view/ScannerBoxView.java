/*
 * Draws a scanner overlay: the whole view is filled with a background color, a rounded square is
 * cut out of its center to leave it transparent, and an icon is drawn just below that square.
 * initView builds the paint, reusable rectangles and the bitmap once, from the constructor. onDraw
 * then recomputes the square and icon positions from the measured size on every pass.
 */
package ee.syrenor.codescanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.scanner.ScannerIdSingle;
import app.scanner.ScannerIdSingleB;
import app.camera.CameraUtils;

public class ScannerBoxView extends View {

    private int backgroundColor;

    private Paint maskPaint;
    private RectF boxRect;
    private float cornerRadius;

    private Bitmap iconBitmap;
    private RectF iconRect;

    public ScannerBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public void initView() {
        // CLEAR needs an offscreen layer to erase pixels to transparency, so the hole shows what
        // lies beneath this view.
        setLayerType(View.LAYER_TYPE_HARDWARE, null); // for xfermode

        backgroundColor = ContextCompat.getColor(getContext(), ScannerIdSingle.resourceId);

        maskPaint = new Paint();
        maskPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        maskPaint.setAntiAlias(true);
        // With CLEAR the white color has no visible effect; only the shape of the rounded rect is
        // used to erase.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        boxRect = new RectF();
        iconRect = new RectF();

        // Raw pixels, not dp, so the corner looks sharper on denser screens.
        cornerRadius = 30;

        iconBitmap = BitmapFactory.decodeResource(getResources(), ScannerIdSingleB.resourceId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
       if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
           return;
       }

        // The box is the shorter side minus a 40 dp margin on each side; for example, a
        // 1080-pixel-wide portrait view where 40 dp is 110 px gives 1080 - 220 = 860.
        float boxSize = Math.min(getMeasuredWidth(), getMeasuredHeight()) - (CameraUtils.dpToPx(getContext(), 40f) * 2);
        // In landscape or square views the short side is the height, so the box also gives up the
        // icon's height to leave room for the icon below it.
        if (getMeasuredHeight() <= getMeasuredWidth()) {
            boxSize -= iconBitmap.getHeight();
        }
        float boxCx = getMeasuredWidth() / 2f;
        float boxCy = getMeasuredHeight() / 2f;

        // The fill must come before the cut-out, because CLEAR can only erase what has already
        // been drawn.
        canvas.drawColor(backgroundColor);

        boxRect.set(boxCx - boxSize / 2f, boxCy - boxSize / 2f, boxCx + boxSize / 2f, boxCy + boxSize / 2f);
        canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, maskPaint);

        // The icon is centered horizontally with its top on the box's bottom edge, at the bitmap's
        // own pixel size.
        iconRect.set(boxCx - iconBitmap.getWidth() / 2f, boxRect.bottom, boxCx + iconBitmap.getWidth() / 2f, boxRect.bottom + iconBitmap.getHeight());
        canvas.drawBitmap(iconBitmap, null, iconRect, null);
    }
}
