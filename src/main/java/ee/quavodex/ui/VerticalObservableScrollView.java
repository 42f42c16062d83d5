/*
 * Scroll view that takes over a touch only when the base class would intercept it and the gesture
 * detector sees a mostly vertical scroll. As a result, horizontal swipes stay with the children.
 */
package ee.quavodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

public class VerticalObservableScrollView extends ObservableScrollView
{
    private GestureDetector gestureDetector;

    public VerticalObservableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupGestureDetector(context);
    }

    private void setupGestureDetector(Context context)
    {
        gestureDetector = new GestureDetector(context, new VerticalScrollListener());
        // A fading edge length of 0 turns off the edge fade.
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // both are always evaluated so the gesture detector sees every event
        boolean superResult = super.onInterceptTouchEvent(event);
        boolean gestureResult = gestureDetector.onTouchEvent(event);
        // For example, a scroll step with distanceX 30 and distanceY 10 makes onScroll return
        // false, so the event is not intercepted even if the base would take it.
        return superResult && gestureResult;
    }

    private class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Equal distances count as not vertical.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
