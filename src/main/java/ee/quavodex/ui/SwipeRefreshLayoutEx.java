/*
 * SwipeRefreshLayout that runs its own nested-scroll handling only while it is enabled and not
 * refreshing. Otherwise the scroll is passed on to the nested scrolling parent.
 */
package ee.quavodex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutEx extends SwipeRefreshLayout
{
    public SwipeRefreshLayoutEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed)
    {
        if (isEnabled() && !isRefreshing())
        {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
        else
        {
            // A null offset array means no window offset is reported back; the parent still
            // receives all consumed and unconsumed distances.
            dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
        }
    }
}
