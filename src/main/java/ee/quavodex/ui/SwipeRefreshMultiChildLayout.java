/*
 * Refresh layout whose first child is a container of several views. Whether the content can still
 * scroll up, which decides whether a pull may start, is taken from the first visible view in that
 * container.
 */
package ee.quavodex.ui;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SwipeRefreshMultiChildLayout extends SwipeRefreshLayoutEx
{
    public SwipeRefreshMultiChildLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp()
    {
        int childCount = getChildCount();
        // With no child, a first child that is not a ViewGroup, or an empty container, the base
        // check applies.
        if (childCount < 1 || !(getChildAt(0) instanceof ViewGroup))
        {
            return super.canChildScrollUp();
        }
        ViewGroup containerView = (ViewGroup) getChildAt(0);
        if (containerView.getChildCount() <= 0)
        {
            return super.canChildScrollUp();
        }

        // check the first visible view in our list
        for (int i = 0; i < containerView.getChildCount(); ++i)
        {
            View firstChild = containerView.getChildAt(i);
            if (firstChild.getVisibility() == View.VISIBLE)
            {
                // Direction -1 asks whether this view can scroll up, that is, whether it is away
                // from its top; hidden views before it are skipped.
                return ViewCompat.canScrollVertically(firstChild, -1);
            }
        }

        // Reached only when every view in the container is hidden.
        return super.canChildScrollUp();
    }
}
