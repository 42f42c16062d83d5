/*
 * Frame layout that caps the size its children are measured against at a maximum width and height
 * read from XML attributes or set in code. onMeasure lowers the parent's offered size to the cap
 * before normal frame measuring runs, and each setter re-runs layout so a new cap takes effect.
 */
package ee.syrenor.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.ids.AttrIds;

/**
 * Lets to set width and height limits for its children.
 */
public class MaxSizeFrame extends FrameLayout {

  /**
   * Maximum width in pixels; 0 or less means no limit, because onMeasure applies the cap only when
   * it is positive.
   */
  private int maxWidth;
  private int maxHeight;

  public MaxSizeFrame(Context context, AttributeSet attrs) {
    super(context, attrs);

    readAttributes(context, attrs);
  }

  /**
   * Both dimensions default to 0, so an absent attribute leaves that axis uncapped; recycling in
   * finally releases the TypedArray even if reading fails.
   */
  private void readAttributes(Context context, AttributeSet attrs) {
    TypedArray attributes =
        context.getTheme().obtainStyledAttributes(attrs, AttrIds.attrIds, 0, 0);
    try {
      maxWidth = attributes.getDimensionPixelSize(AttrIds.firstAttrIndex, 0);
      maxHeight = attributes.getDimensionPixelSize(AttrIds.secondAttrIndex, 0);
    } finally {
      attributes.recycle();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    // Only the size is lowered and the mode is kept: EXACTLY 1200 with maxWidth 800 becomes
    // EXACTLY 800, and AT_MOST 1200 becomes AT_MOST 800. An offered 600 is left as it is.
    if (measuredWidth > maxWidth && maxWidth > 0) {
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
    }
    if (measuredHeight > maxHeight && maxHeight > 0) {
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * The value is in pixels, since onMeasure compares it directly with the measure spec size;
   * requestLayout makes the new cap apply on the next measure pass.
   */
  public void setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
    this.invalidate();
    this.requestLayout();
  }

  public void setMaxWidth(int maxWidth) {
    this.maxWidth = maxWidth;
    this.invalidate();
    this.requestLayout();
  }
}
