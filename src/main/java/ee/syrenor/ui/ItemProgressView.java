/*
 * Draws a row of item icons along the progress line, filled ones up to the current progress and
 * empty ones after it, ending at a target icon. Each constructor runs init, which sets a 4 dp line
 * height and creates the label and line paints. setProgressDrawables must be called before the
 * view is drawn at a non-zero size, because onDraw reads the filled and target drawables without a
 * null check.
 */
package ee.syrenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public class ItemProgressView extends BaseProgressView {

    /**
     * Width and height of each item icon, computed on first use by calculateProgressDrawableSize
     * and then reused.
     */
    protected int[] progressDrawableSizes;

    protected Drawable progressEmptyDrawable;
    protected Drawable progressFilledDrawable;

    public ItemProgressView(Context context) {
        super(context);
        init();
    }

    public ItemProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ItemProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void drawProgressIcons(final Canvas canvas) {
        if (progressEmptyDrawable == null || progressFilledDrawable == null) {
            return;
        }
        final int drawableWidth = getProgressDrawableCalculatedWidth();
        final int drawableHeight = getProgressDrawableCalculatedHeight();

        //left is changed to ensure the drawable is fit within the circle.
        final float left = lineBackgroundEndX + (drawableWidth / 3f);
        // The step spans from the line start to one third of an icon past the line end, divided by
        // total, while icons are placed from x = 0. One icon is drawn for each i below total.
        // Example: line from 10 to 400, icons 30 px wide and total 5 give left 410, step 80, and
        // icons at x 0, 80, 160, 240 and 320.
        final float oneStep = (left - lineBackgroundStartX) / this.total;
        float progress;

        for (int i = 0; i < this.total; i++) {
            progress = (i * oneStep);
            final float pLeft = progress;
            final float pRight = progress + (float) drawableWidth;
            final float pTop = circleY - (drawableHeight / 2f);
            final float pBottom = pTop + (float) drawableHeight;

            final Drawable pDrawable;
            // An icon is filled only if its right edge lies within the filled fraction of the
            // line. Example: line end 400 and progress 0.6 give 240, so icons ending at 30, 110
            // and 190 are filled and those ending at 270 and 350 are empty.
            if (pRight > lineBackgroundEndX * this.progress) {
                pDrawable = progressEmptyDrawable;
            } else {
                pDrawable = progressFilledDrawable;
            }

            pDrawable.setBounds((int) pLeft, (int) pTop, (int) pRight, (int) pBottom);
            pDrawable.draw(canvas);
        }
    }

    /**
     * Calculates the drawable size based on the total number of drawables and the size of the lineBackgroundEndX.
     *
     * @return int[0] is drawable width, int[1] is drawable height. The height is then calculated with aspect ratio maintained
     */
    protected int[] calculateProgressDrawableSize() {

        final int[] dimensions = new int[2];
        dimensions[0] = progressEmptyDrawable.getIntrinsicWidth();
        dimensions[1] = progressEmptyDrawable.getIntrinsicHeight();

        // Shrinks only when total icons at intrinsic width would reach past the line end. Each
        // icon then gets 90% of an equal share, with the height following the intrinsic aspect
        // ratio. Example: 60×40 icons, line end 400 and total 10 give 400 ≤ 600, so width 40 × 0.9
        // = 36 and height 24.
        if (getBackgroundLineEndX() <= dimensions[0] * this.total) {
            // we need to make the images narrower
            final float aspectRatio = (float) dimensions[0] / (float) dimensions[1];
            float width = getBackgroundLineEndX() / this.total;
            width = (int) (width * 0.90f);    // make it a bit smaller still
            dimensions[0] = (int) width;
            dimensions[1] = (int) (width / aspectRatio);
            log.info("calculateProgressDrawableSize: Making the drawables smaller to fit - " + dimensions[0] + "x" + dimensions[1] + "(" + aspectRatio + ")");
        }
        return dimensions;
    }

    protected int getProgressDrawableCalculatedHeight() {
        if (progressEmptyDrawable == null) {
            return 0;
        }

        // Computed on the first call and cached; later calls reuse it even if total has changed.
        if (progressDrawableSizes == null) {
            progressDrawableSizes = calculateProgressDrawableSize();
        }
        return progressDrawableSizes[1];
    }

    protected int getProgressDrawableCalculatedWidth() {
        if (progressEmptyDrawable == null) {
            return 0;
        }

        if (progressDrawableSizes == null) {
            progressDrawableSizes = calculateProgressDrawableSize();
        }

        return progressDrawableSizes[0];
    }

    @Override
    protected void init() {
        super.init();

        // Set some defaults. Fields are overridden by setters
        progressLineHeight = dpToPixels(getContext(), 4);

        initPrizeLabel();
        initProgressLinePaint();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        if (width != 0 && height != 0) {
            // The order matters. calculateTargetCycle sets the circle the background uses, the
            // background sets the line coordinates that the progress line and icons use, and each
            // later layer paints over the earlier ones.
            calculateTargetCycle(width, height);
            // The start padding is a quarter of an icon's width, or 0 without icons.
            final int extraPaddingOnStart = (int) (progressEmptyDrawable != null ? getProgressDrawableCalculatedWidth() / 4f : 0);
            drawProgressBackground(canvas, progressLineHeight, extraPaddingOnStart);
            // Until complete, the line only reaches the previous item.
            final float showProgress = (this.current == this.total ? this.progress : Math.max(0, this.current - 1) / this.total);
            // Until current reaches total, the line stops at the previous item. Current 3 of 5
            // gives (3 - 1) / 5 = 0.4, and current 0 gives 0, so no line is drawn. Current 5 of 5
            // uses progress, 1.0.
            drawProgressLine(canvas, progressLineHeight, progressFilledDrawable.getIntrinsicWidth(), showProgress);
            drawProgressIcons(canvas);
            drawTargetIcon(canvas);
        } else {
            log.info("onDraw - width == 0 || height == 0");
            return;
        }
    }

    public void setProgressDrawables(@DrawableRes final int emptyDrawableRes, @DrawableRes final int full, @DrawableRes final int target) {
        // Replaces the drawables but keeps any progressDrawableSizes already cached from an
        // earlier set.
        progressEmptyDrawable = ContextCompat.getDrawable(getContext(), emptyDrawableRes);
        progressFilledDrawable = ContextCompat.getDrawable(getContext(), full);

        targetIconDrawable = ContextCompat.getDrawable(getContext(), target);
    }

}
