/*
 * Provides the shared drawing for a horizontal progress bar that ends in a target icon at the
 * right edge of the view. calculateTargetCycle places the target circle from the measured size and
 * the target icon. drawProgressBackground then draws the empty line up to the icon's left edge and
 * records its coordinates, and drawProgressLine overlays the filled part using those same
 * coordinates, so each frame must call them in that order. setProgress clamps current and total
 * and stores their ratio in progress. Subclasses create the paints through initPrizeLabel and
 * initProgressLinePaint and must supply targetIconDrawable before anything is drawn.
 */
package ee.syrenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import app.logging.Logger;

import ee.quavodex.R;

import app.util3.ViewUtils;

public abstract class BaseProgressView extends View {

    protected Logger log = Logger.forObject(this);

    /**
     * Fraction current / total, from 0 to 1 once setProgress has clamped its inputs.
     */
    protected float progress;
    protected float current;
    protected float total;
    protected float progressLineHeight;

    /**
     * Colour resource IDs. 0 means unset and falls back to a platform grey for the empty line or
     * black for progress.
     */
    protected int progressColorRes;
    protected int emptyProgressLineColorRes;


    protected Paint lineBackgroundPaint;
    protected Paint lineProgressPaint;
    protected Paint prizeLabelPaint;
    protected Paint prizeTextPaint;

    protected Path priceLabelPath;
    protected Rect prizeLabelBounds;
    protected Matrix priceLabelMatrix;
    protected RectF priceLabelPathBounds;
    protected Rect priceLabelTextBounds;
    protected Drawable targetIconDrawable;
    protected int prizeTextVOffset;
    /**
     * Defaults to the runtime class's simple name, such as ItemProgressView, until setLabelText
     * replaces it.
     */
    protected String labelText = getClass().getSimpleName();

    protected float circleX;
    protected float circleY;
    protected int circleRadius;
    protected float superScriptSize;

    /**
     * Written by drawProgressBackground and read by drawProgressLine and subclasses, so until the
     * background is drawn they hold the previous frame's values.
     */
    protected int lineBackgroundStartX;
    protected float lineBackgroundStartY;
    protected float lineBackgroundEndX;
    protected float lineBackgroundEndY;

    protected float lineProgressEndX;

    protected int heightMin;
    protected int widthMin;

    public BaseProgressView(Context context) {
        super(context);
    }

    public BaseProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /*
     * Draws a line whose start is rounded off by a circle.
     */
    @SuppressWarnings("SameParameterValue")
    private void drawLineWithRoundedStartCorners(final Canvas canvas, final float startX, final float startY, final float endX, final float endY,
            final Paint paint, final float progressLineHeight) {
        // The cap circle has the line height as its diameter and its centre at startX + radius, so
        // its left edge sits exactly at startX. The line starts at that centre, so the round shape
        // covers the line's square end. Example: height 8 gives radius 4, a circle centred at
        // startX + 4, and a line from there to endX.
        final float radius = progressLineHeight / 2;

        canvas.drawCircle(startX + radius, startY, radius, paint);
        canvas.drawLine(startX + radius, startY, endX, endY, paint);
    }

    private void updateEmptyProgressLineColorRes() {
        // Needs lineBackgroundPaint to exist, so initProgressLinePaint must run before
        // setEmptyLineColorRes is called.
        lineBackgroundPaint.setColor(ContextCompat.getColor(getContext(), emptyProgressLineColorRes == 0 ? android.R.color.darker_gray : emptyProgressLineColorRes));
    }

    private void updateProgressLineColorRes() {
        lineProgressPaint.setColor(ContextCompat.getColor(getContext(), progressColorRes == 0 ? android.R.color.black : progressColorRes));
    }

    /**
     * The radius ends up as half the target icon's intrinsic width, and the circle is centred
     * vertically and pushed against the right edge. Example: width 600, height 100 and a 48 px
     * icon give radius 24, circleX 576 and circleY 50. superScriptSize is twice the label's
     * vertical offset plus twice the label's text height. targetIconDrawable must already be set.
     */
    protected void calculateTargetCycle(final int width, final int height) {
        prizeLabelPaint.getTextBounds(labelText, 0, labelText.length(), prizeLabelBounds);

        superScriptSize = (Math.abs(prizeTextVOffset) * 2 + (prizeLabelBounds.height() * 2));
        // this is a square diameter
        final float circleDiameter = getMeasuredHeight() - superScriptSize;
        circleRadius = (int) (circleDiameter / 2);

        circleRadius = (int) (targetIconDrawable.getIntrinsicWidth() / 2f);
        circleX = width - circleRadius;
        circleY = height / 2f;
    }

    /**
     * Converts dp to pixels for the current display density and truncates toward zero; 4 dp at
     * density 2.0 gives 8 px.
     */
    protected int dpToPixels(final Context context, final float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    protected void drawProgressBackground(final Canvas canvas, final float progressLineHeight, @SuppressWarnings("SameParameterValue") final int startXOffset) {
        lineBackgroundPaint.setStrokeWidth(progressLineHeight);

        // The offset moves only the start of the line. The end comes from getBackgroundLineEndX,
        // and the whole line lies at the circle's vertical centre.
        lineBackgroundStartX = 0 + startXOffset;
        lineBackgroundStartY = circleY;
        lineBackgroundEndX = getBackgroundLineEndX();
        lineBackgroundEndY = lineBackgroundStartY; // same as start Y
        drawLineWithRoundedStartCorners(canvas, lineBackgroundStartX, lineBackgroundStartY, lineBackgroundEndX, lineBackgroundEndY, lineBackgroundPaint, progressLineHeight);
    }

    /**
     * @param progress usually the percentage of the progress that is filled.
     */
    protected void drawProgressLine(final Canvas canvas, final float progressHeight, final float progressIconWidth, final float progress) {
        // Now draw the progress line with a different color.
        lineProgressEndX = lineBackgroundEndX * (progress);
        // The end is the background end scaled by progress, plus half the icon width while
        // progress is below total. Example: background end 400, progress 0.5 and a 40 px icon give
        // 200 + 20 = 220. When progress is 0 or less, nothing is drawn, not even the round start
        // cap.
        if (progress > 0) {
            if (progress < total) {
                // Add extra line so the next icon will be covered.
                lineProgressEndX += (progressIconWidth / 2);
            }
            lineProgressPaint.setStrokeWidth(progressHeight);
            drawLineWithRoundedStartCorners(canvas, lineBackgroundStartX, lineBackgroundStartY, lineProgressEndX, lineBackgroundEndY, lineProgressPaint, progressHeight);
        }
    }

    protected void drawSuperScript(final Canvas canvas, final float textOffset) {
        // Builds a circle path around the target, then rotates it 90 degrees about its own centre,
        // which moves the point where text on the path begins.
        prizeLabelPaint.getTextBounds(labelText, 0, labelText.length(), priceLabelTextBounds);
        priceLabelPath.reset();
        priceLabelPath.addCircle(circleX, circleY, circleRadius, Path.Direction.CW);
        priceLabelMatrix.reset();
        priceLabelPath.computeBounds(priceLabelPathBounds, true);
        priceLabelMatrix.postRotate(90, priceLabelPathBounds.centerX(), priceLabelPathBounds.centerY());
        priceLabelPath.transform(priceLabelMatrix);
        prizeLabelPaint.setTextAlign(Paint.Align.CENTER);
        // Now draw text label above the circle.
        final float maxTextWidth = circleRadius * (2f * (float) Math.PI) / 3f;
        float offset = 0;
        // The allowed width is one third of the circle's circumference; radius 30 gives 2π·30/3 ≈
        // 62.8 px. Labels wider than that are shifted along the path by textOffset.
        if (priceLabelTextBounds.width() > maxTextWidth) {
            log.info("drawSuperScript: " + labelText + " is long, need to move it .. (" + textOffset + ")");
            offset = textOffset;
        }
        canvas.drawTextOnPath(labelText, priceLabelPath, offset, prizeTextVOffset, prizeLabelPaint);
    }

    protected void drawTargetIcon(final Canvas canvas) {
        if (targetIconDrawable != null) {
            // Centres the icon at its intrinsic size on (circleX, circleY); with no icon set,
            // nothing is drawn.
            final float left = circleX - targetIconDrawable.getIntrinsicWidth() / 2f;
            final float top = circleY - targetIconDrawable.getIntrinsicHeight() / 2f;
            targetIconDrawable.setBounds((int) left, (int) top, (int) (left + targetIconDrawable.getIntrinsicWidth()), (int) (top + targetIconDrawable.getIntrinsicHeight()));
            targetIconDrawable.draw(canvas);
        }
    }

    /**
     * Returns the end location of the background line.
     *
     * @return The end location of the background line.
     */
    protected float getBackgroundLineEndX() {
        // Left edge of the target icon, so the background line stops where the icon begins;
        // requires targetIconDrawable to be set.
        return (circleX - (targetIconDrawable.getIntrinsicWidth() / 2f));
    }

    protected void init() {
        // Default progress is 0 out of 100 until a caller sets its own values. The minimum size is
        // 300 dp wide by 100 dp high.
        setProgress(0, 100);
        heightMin = ViewUtils.dpToPx(getContext(), 100);
        widthMin = ViewUtils.dpToPx(getContext(), 300);
        setMinimumHeight(heightMin);
        setMinimumWidth(widthMin);
    }

    protected void initPrizeLabel() {
        prizeTextPaint = new Paint();
        prizeTextPaint.setAntiAlias(true);
        prizeTextPaint.setDither(true);
        prizeTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.TEXT_COLOR));
        prizeTextPaint.setFakeBoldText(true);

        // The label paint copies the text paint's antialias, dither, colour and fake-bold
        // settings, then gets its own 14 dp text size.
        prizeLabelPaint = new Paint(prizeTextPaint);
        prizeLabelPaint.setTextSize(ViewUtils.dpToPx(getContext(), 14));
        prizeLabelBounds = new Rect();

        priceLabelPath = new Path();
        // Negative vOffset for drawTextOnPath, which draws the text 5 dp above the path.
        prizeTextVOffset = ViewUtils.dpToPx(getContext(), -5);

        priceLabelMatrix = new Matrix();
        priceLabelPathBounds = new RectF();
        priceLabelTextBounds = new Rect();
    }

    protected void initProgressLinePaint() {
        lineBackgroundPaint = new Paint();
        // The background paint gets its colour before it is copied, and the progress paint then
        // replaces the copied colour with its own.
        updateEmptyProgressLineColorRes();

        lineProgressPaint = new Paint(lineBackgroundPaint); // don't need to set the antialias, dither etc again.
        updateProgressLineColorRes();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setEmptyLineColorRes(@ColorRes final int emptyLineColorRes) {
        this.emptyProgressLineColorRes = emptyLineColorRes;
        updateEmptyProgressLineColorRes();
    }

    public void setLabelText(final String labelText) {
        this.labelText = labelText;
    }

    public void setProgress(final float current, final float total) {
        log.info("setProgress start - current: " + current + ", total: " + total);
        // Clamps current into 0..total and raises total to at least current, then sets progress to
        // current / total. Example: current 7 and total 5 give current 5, total 5 and progress
        // 1.0. Current -3 and total 10 give 0. Current 4 and total 10 give 0.4.
        float tempCurrent = Math.max(current, 0);
        tempCurrent = Math.min(tempCurrent, total);
        tempCurrent = Math.max(tempCurrent, 0);

        final float tempTotal = Math.max(tempCurrent, total);

        this.current = tempCurrent;
        this.total = tempTotal;

        this.progress = (this.current / this.total);
        log.info("setProgress end: " + this.progress + "(" + this.current + ", " + this.total + ")");
    }

    public void setProgressLineColorRes(@ColorRes final int progressLineColorRes) {
        this.progressColorRes = progressLineColorRes;
        updateProgressLineColorRes();
    }

    public void setProgressLineHeight(final float progressLineHeight) {
        this.progressLineHeight = progressLineHeight;
    }

}
