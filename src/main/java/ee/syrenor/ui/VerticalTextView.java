/*
 * Shows text rotated by 90 degrees, measured with width and height swapped so the view takes the
 * rotated size. Bottom vertical gravity is turned into top gravity and makes the text read
 * bottom-to-top; any other gravity reads top-to-bottom. onDraw rotates the canvas and then draws
 * the text layout directly.
 */
package ee.syrenor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {

    /**
     * True reads top-down, turned clockwise. False reads bottom-up. It is set once in init from
     * the initial gravity.
     */
    boolean topDown;

    //
    // CONSTRUCTORS
    //

    public VerticalTextView(Context context) {
        super(context);
        init();
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //
    // METHODS
    //

    private void init() {
        final int gravity = getGravity();
        // Only an explicit bottom vertical gravity selects bottom-up reading. The horizontal part
        // of the gravity is kept and the vertical part becomes TOP.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else {
            topDown = true;
        }
    }

    //
    // LISTENERS
    //

    @Override
    protected void onDraw(Canvas canvas) {
        final TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        if (topDown) {
            // Moves the origin to the right edge and turns clockwise, so lines run downward.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            // Moves the origin to the bottom edge and turns counterclockwise, so lines run upward.
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // Padding is applied after rotating, in the text's own frame.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        // Draws the text layout itself in place of super.onDraw, which would draw it unrotated.
        getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as horizontal text with the specs swapped, then swaps the result. For example,
        // text 300 px wide and 40 px high gives a view 40 px wide and 300 px high.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
