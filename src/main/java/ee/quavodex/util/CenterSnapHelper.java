/*
 * Snaps a RecyclerView that uses a LinearLayoutManager so that the chosen item's start edge lines
 * up with the list's padded start edge; any other layout manager falls back to LinearSnapHelper.
 * findSnapView picks the item, and SnapHelper then asks calculateDistanceToFinalSnap how far to
 * scroll to reach it. Both methods share one cached OrientationHelper.
 */
package ee.quavodex.util;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;

public class CenterSnapHelper extends LinearSnapHelper {

    private OrientationHelper orientationHelper;

    private boolean isNotLinearLayout(RecyclerView.LayoutManager layoutManager) {
        return !(layoutManager instanceof LinearLayoutManager);
    }

    private boolean isHorizontal(LinearLayoutManager layoutManager) {
        return layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    private OrientationHelper getOrientationHelper(LinearLayoutManager layoutManager) {
        // Created once from the first manager seen and reused from then on, so its axis is fixed
        // by that manager's orientation at that moment.
        if (orientationHelper == null) {
            this.orientationHelper = isHorizontal(layoutManager)
                    ? OrientationHelper.createHorizontalHelper(layoutManager)
                    : OrientationHelper.createVerticalHelper(layoutManager);
        }
        return orientationHelper;
    }

    private int distanceToCenter(View targetView, OrientationHelper helper) {
        // Despite the local names, this is the offset from the container's start after padding to
        // the child's decorated start. A child starting at 40 with a padding of 16 gives 24, and
        // scrolling by 24 aligns it with the padded start.
        final int childCenter = helper.getDecoratedStart(targetView);
        final int containerCenter = helper.getStartAfterPadding();
        return childCenter - containerCenter;
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    private View findCenterView(LinearLayoutManager layoutManager,
                                OrientationHelper helper) {
        int firstVisibleChild = layoutManager.findFirstVisibleItemPosition();
        boolean isLastItemVisible = layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
        // When the last item is fully visible, the end of the list has been reached, so null is
        // returned and no snap happens; the same applies when no item is visible.
        if (firstVisibleChild == RecyclerView.NO_POSITION || isLastItemVisible) {
            return null;
        }
        View child = layoutManager.findViewByPosition(firstVisibleChild);
        int visibleWidth = helper.getDecoratedEnd(child);
        int hiddenWidth = helper.getDecoratedMeasurement(child);
        // The first visible child is chosen if at least half of it is on screen. With a
        // measurement of 200, a decorated end of 120 keeps it (120 >= 100), while an end of 80
        // makes the next position the snap target.
        if (visibleWidth > 0 && visibleWidth >= hiddenWidth / 2) {
            return child;
        } else {
            return layoutManager.findViewByPosition(firstVisibleChild + 1);
        }
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (isNotLinearLayout(layoutManager)) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int[] out = new int[2];
        // Only the axis that matches the orientation gets a distance; the other stays 0.
        if (isHorizontal(manager)) {
            out[0] = distanceToCenter(targetView, getOrientationHelper(manager));
            out[1] = 0;
        } else {
            out[0] = 0;
            out[1] = distanceToCenter(targetView, getOrientationHelper(manager));
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (isNotLinearLayout(layoutManager)) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        return findCenterView(manager, getOrientationHelper(manager));
    }
}
