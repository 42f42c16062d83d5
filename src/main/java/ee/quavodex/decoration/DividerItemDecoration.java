/*
 * Reserves a gap before every item except the one at layout position 0, sized by the drawable's
 * intrinsic height in vertical lists or intrinsic width in horizontal ones, then paints the
 * drawable into each gap after the children are drawn. Both steps read the orientation from the
 * parent's LinearLayoutManager and throw for any other layout manager. A null drawable turns off
 * both the gap and the drawing.
 */
package ee.quavodex.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds border between the RecyclerView items.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	
	/**
	 * Constructor.
	 * @param divider drawable
	 */
	public DividerItemDecoration(Drawable divider) {
		this.divider = divider;
	}
	
	/**
	 * Throws IllegalStateException when the layout manager is not a LinearLayoutManager.
	 */
	private int getOrientation(RecyclerView parent) {
		if (parent.getLayoutManager() instanceof LinearLayoutManager) {
			return ((LinearLayoutManager)parent.getLayoutManager()).getOrientation();
		} else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		
		// The offsets keep whatever super set.
		if (divider == null) {
			return;
		}

		// ignore decoration on the first item
		if (parent.getChildLayoutPosition(view) < 1) {
            // Any position below 1, including -1 when the view has no layout position yet, gets no
            // inset at all.
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.left = 0;
            outRect.right = 0;

        } else if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
			// Only one side is set, so the gap sits above each vertical item or left of each
			// horizontal one.
			outRect.top = divider.getIntrinsicHeight();

		} else {
            outRect.left = divider.getIntrinsicWidth();
        }
	}

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		if (divider == null) {
			super.onDrawOver(canvas, parent, state);
			return;
		}
		
		// initialization needed to avoid compiler warning
        int left = 0;
        // Start with the whole parent; each branch narrows only the cross axis, to the padded
        // area.
        int right = parent.getWidth();
        int top = 0;
        int bottom = parent.getHeight();

        int size;
        int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();

        if (orientation == LinearLayoutManager.VERTICAL) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            size = divider.getIntrinsicHeight();

        } else { // horizontal
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            size = divider.getIntrinsicWidth();
        }

        // draw the divider before each item except the first
        for (int i = 1; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                // Places the drawable in the reserved gap just above the top margin: child top
                // 100, topMargin 8, size 2 gives bounds 90 to 92.
                top = child.getTop() - params.topMargin - size;
                bottom = top + size;

            } else { //horizontal
                // Starts at the child's left edge minus its left margin and extends size pixels to
                // the right.
                left = child.getLeft() - params.leftMargin;
                right = left + size;
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
	}
}
