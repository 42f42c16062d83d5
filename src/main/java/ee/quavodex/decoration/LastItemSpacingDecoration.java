/*
 * Adds the given pixel spacing after the item at the last adapter position: a right inset in a
 * horizontal list, a bottom inset in a vertical one. Every other item keeps the offsets from
 * super.
 */
package ee.quavodex.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds spacing at the end of the list.
 */
public class LastItemSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int spacing;
	
	/**
	 * Constructor.
	 * @param spacing in pixels
	 */
	public LastItemSpacingDecoration(int spacing) {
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
		// The last item is found by adapter count: with 5 items, only the view at position 4
		// matches. The non-zero check comes first, so an empty adapter never compares against -1.
		if (parent.getAdapter() != null
				&& parent.getAdapter().getItemCount() != 0
				&& parent.getAdapter().getItemCount() - 1 == parent.getChildAdapterPosition(view)) {

			if (getOrientation(parent) == LinearLayoutManager.HORIZONTAL) {
				// Right inset here, bottom inset in the vertical branch below.
				outRect.set(0, 0, spacing, 0);
			} else {
				outRect.set(0, 0, 0, spacing);
			}

		} else {
			super.getItemOffsets(outRect, view, parent, state);
		}
	}

}
