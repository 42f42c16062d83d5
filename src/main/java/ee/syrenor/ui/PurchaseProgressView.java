/*
 * Draws a purchase progress bar: a target icon, a background line, a progress line, and up to
 * three price labels below it. The labels are zero at the left edge, the total at the right end,
 * and the current amount at the progress end. Progress thresholds of 0.2 and 0.75 decide which
 * labels are drawn. Prices are formatted through a PriceFormatter set with setNumberUtilGateway,
 * and until one is set the price labels stay empty or are not drawn. Progress, the amounts, the
 * line positions and the label bounds come from BaseProgressView.
 */
package ee.syrenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import app.model.apollo.PriceFormatter;
import ee.quavodex.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PurchaseProgressView extends BaseProgressView {

    /**
     * The zero label is drawn only when progress is above 0.2.
     */
    public static final double PRIZE_VALUE_TEXT_MIN_LIMIT = 0.2;
    /**
     * Below 0.75 the total is drawn at the right end. At or above it, the current amount takes
     * that position.
     */
    public static final double PRIZE_VALUE_TEXT_MAX_LIMIT = 0.75;

    private Paint prizeMarkerPaint;
    /**
     * Filled once in onDraw, as zero formatted by the price formatter. It stays empty until a
     * formatter is set.
     */
    private String prizeValueStartText = "";

    private PriceFormatter numberUtilGateway;

    //
    // Constructors
    //

    public PurchaseProgressView(Context context) {
        super(context);
        init();
    }

    public PurchaseProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PurchaseProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public PurchaseProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    //
    // Methods
    //

    private void drawAsCurrentPrizeValue(Canvas canvas, float txtYPos, float amount) {
        String currentPrizeValueText;
        //
        // text is right aligned once progress reaches 0.15, otherwise left aligned.
        //
        prizeMarkerPaint.setTextAlign(this.progress >= 0.15 ? Paint.Align.RIGHT : Paint.Align.LEFT);

        prizeMarkerPaint.setColor(ContextCompat.getColor(getContext(), R.color.prizeMarkerColor));

        // In the layout editor, or without a formatter, the current amount is not drawn.
        if (!isInEditMode() && this.numberUtilGateway != null) {
            // The current amount is formatted with RoundingMode.DOWN, while the total and zero
            // labels use the formatter's own rounding mode.
            currentPrizeValueText = this.numberUtilGateway.formatPriceWithDecimals(getContext(), BigDecimal.valueOf(amount), R.string.currency, 0, RoundingMode.DOWN);
            canvas.drawText(currentPrizeValueText, lineProgressEndX, txtYPos, prizeMarkerPaint);
        }
    }

    private void drawAsEndPrizeValue(Canvas canvas, float txtYPos, float amount) {
        //
        // show text right aligned.
        //
        prizeMarkerPaint.setTextAlign(Paint.Align.RIGHT);
        String prizeValueEndText = "";
        if(this.numberUtilGateway != null) {
            // Without a formatter the text stays empty, its measured width is 0, and an empty
            // string is drawn.
            prizeValueEndText = this.numberUtilGateway.formatPriceWithDecimals(getContext(), BigDecimal.valueOf(amount), R.string.currency, 0, this.numberUtilGateway.getRoundingMode());
        }
        prizeMarkerPaint.getTextBounds(prizeValueEndText, 0, prizeValueEndText.length(), prizeLabelBounds);

        float x = lineBackgroundEndX - prizeLabelBounds.width();
        canvas.drawText(prizeValueEndText, x, txtYPos, prizeMarkerPaint);
    }

    private void drawAsStartPrizeValue(Canvas canvas, float txtYPos) {
        //
        // show text left aligned.
        //
        prizeMarkerPaint.setTextAlign(Paint.Align.LEFT);
        // The left-aligned text at x = 0 starts at the view's left edge.
        canvas.drawText(this.prizeValueStartText, 0, txtYPos, prizeMarkerPaint);
    }

    @Override
    protected void init() {
        super.init();
        // Sets the line height to 4 dp in pixels, for example 12 px at 3× density. onDraw also
        // uses it to offset the labels.
        progressLineHeight = dpToPixels(getContext(), 4);

        initProgressLinePaint();
        Paint darkPaint = new Paint(lineBackgroundPaint);
        darkPaint.setColor(Color.BLACK);
        darkPaint.setAlpha((int) (0.15 * 255));

        prizeMarkerPaint = new Paint();
        prizeMarkerPaint.setAntiAlias(true);
        prizeMarkerPaint.setDither(true);
        prizeMarkerPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.prizeMarkerTextSize));
        initPrizeLabel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();

        // Skips drawing before the view has a measured size.
        if (width == 0 || height == 0) {
            log.info("onDraw - width == 0 || height == 0");
            return;
        }

        // Formatted only once. On later draws the text is no longer empty and is reused.
        if (TextUtils.isEmpty(prizeValueStartText) && this.numberUtilGateway != null) {
            prizeValueStartText = this.numberUtilGateway.formatPriceWithDecimals(getContext(), BigDecimal.ZERO, R.string.currency, 0, this.numberUtilGateway.getRoundingMode());
        }

        calculateTargetCycle(width, height);
        drawTargetIcon(canvas);

        drawProgressBackground(canvas, progressLineHeight, 0);
        drawProgressLine(canvas, progressLineHeight, 0f, this.progress);

        //
        // The start label's height is used to place all labels below the progress line.
        //
        prizeMarkerPaint.getTextBounds(this.prizeValueStartText, 0, this.prizeValueStartText.length(), prizeLabelBounds);
        // The label baseline sits below the centre line. For example, with a height of 200, a 12
        // px line and a 30 px label height, it is 100 + 36 + 30 = 166.
        float txtYPos = (height / 2f) + (progressLineHeight * 3) + prizeLabelBounds.height();

        // This color applies to the zero and total labels. drawAsCurrentPrizeValue sets its own
        // marker color.
        prizeMarkerPaint.setColor(ContextCompat.getColor(getContext(), R.color.prizeValueColor));
        // Example: at progress 0.1 the total and the current labels are drawn. At 0.5 all three
        // are drawn. At 0.8 the zero label is drawn, and the current amount appears at the end in
        // place of the total.
        if (this.progress > PRIZE_VALUE_TEXT_MIN_LIMIT) {
            drawAsStartPrizeValue(canvas, txtYPos);
        }


        if (this.progress < PRIZE_VALUE_TEXT_MAX_LIMIT && !isInEditMode()) {
            // The total is left out in the layout editor.
            drawAsEndPrizeValue(canvas, txtYPos, this.total);
        }

        if (this.progress < PRIZE_VALUE_TEXT_MAX_LIMIT) {
            drawAsCurrentPrizeValue(canvas, txtYPos, this.current);
        } else {
            drawAsEndPrizeValue(canvas, txtYPos, this.current);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setNumberUtilGateway(PriceFormatter numberUtilGateway) {
        this.numberUtilGateway = numberUtilGateway;
    }

    //
    // getters & setters
    //

    public void setTargetDrawable(int targetDrawableResId) {
        targetIconDrawable = ContextCompat.getDrawable(getContext(), targetDrawableResId);
    }
}
