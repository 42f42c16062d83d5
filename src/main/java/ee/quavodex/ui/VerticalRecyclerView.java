/*
 * RecyclerView that intercepts a touch only when the base class would and the gesture detector
 * judges it part of a mostly vertical scroll. Horizontal swipes are therefore left to its item
 * views.
 */
package ee.quavodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalRecyclerView extends RecyclerView
{
    private GestureDetector gestureDetector;
    
    public VerticalRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupGestureDetector(context);
    }

    private void setupGestureDetector(Context context)
    {
        gestureDetector = new GestureDetector(context, new VerticalScrollListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e)
    {
        // Both results are computed before they are combined, so the detector sees every event,
        // including ones the base declines.
        boolean superResult = super.onInterceptTouchEvent(e);
        boolean gestureResult = gestureDetector.onTouchEvent(e);
        // A down event gives false from the detector, because the listener keeps the default
        // onDown, so a down is never intercepted here.
        return superResult && gestureResult;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    private class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // A step such as distanceX 5 and distanceY 20 counts as vertical; equal distances do
            // not.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
