/*
 * Nested scroll view that takes over a touch gesture from its children only when the scroll view
 * would intercept and the gesture detector judges the movement more vertical than horizontal.
 * Other gestures, such as sideways swipes, stay with the children.
 */
package ee.syrenor.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * Intercepts touch events only while the gesture is a mostly vertical scroll.
 */
public class VerticalNestedScrollView extends NestedScrollView {
  private GestureDetector gestureDetector;

  public VerticalNestedScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  private void initialize(Context context) {
    this.gestureDetector = new GestureDetector(context, new VerticalScrollListener());
    // A fading edge length of 0 turns off the faded edges at the top and bottom.
    setFadingEdgeLength(0);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Both are evaluated so the gesture detector sees every event.
    boolean intercept = super.onInterceptTouchEvent(event);
    boolean verticalScroll = gestureDetector.onTouchEvent(event);
    // On ACTION_DOWN the detector returns false, because SimpleOnGestureListener.onDown returns
    // false, so the first event is never intercepted. Later moves are intercepted once onScroll
    // reports a vertical drag.
    return intercept && verticalScroll;
  }

  private class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // Compares the per-event distances: dx 3, dy 10 counts as vertical; equal distances count as
      // not vertical.
      return Math.abs(distanceY) > Math.abs(distanceX);
    }
  }
}
