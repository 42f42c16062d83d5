/*
 * Adds a top inset of the given pixel spacing to the item at adapter position 0 when the list is
 * vertical; in a horizontal list that item gets no inset. Every other item keeps the offsets from
 * super.
 */
package ee.quavodex.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds spacing to the top of the list.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int spacing;
	
	/**
	 * Constructor.
	 * @param spacing in pixels
	 */
	public ItemSpacingDecoration(int spacing) {
		this.spacing = spacing;
	}
	
	private int getOrientation(RecyclerView parent) {
		if (parent.getLayoutManager() instanceof LinearLayoutManager) {
			return ((LinearLayoutManager)parent.getLayoutManager()).getOrientation();
		} else {
            throw new IllegalStateException("This decorator can only be used with a LinearLayoutManager.");
        }
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only applies when an adapter is attached, it has items, and this view is bound to
		// adapter position 0.
		if (parent.getAdapter() != null
                && parent.getAdapter().getItemCount() != 0
                && parent.getChildAdapterPosition(view) == 0) {

			if (getOrientation(parent) == LinearLayoutManager.HORIZONTAL) {
				// A horizontal list adds no spacing, even at the start.
				outRect.set(0, 0, 0, 0);
			} else {
				outRect.set(0, spacing, 0, 0);
			}

		} else {
            super.getItemOffsets(outRect, view, parent, state);
        }
	}
}
