package ee.quavodex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.logging.Logger;

/**
 * A {@link ViewPager} which by default behaves just like a
 * {@link ViewPager} normally but supports also a locked-state
 * which disables all kinds of user interaction with the pager.
 */
public class LockableViewPager extends ViewPager {

    private boolean locked;
    private Logger logger = Logger.forObject(this);

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.locked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // While locked, the pager intercepts nothing, so touches pass through to the child views.
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(motionEvent);
            } catch (IllegalArgumentException e) {
                logger.error(e, "onInterceptTouchEvent");
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // While locked, returning false leaves the event unconsumed, so dragging never pages.
        if (!locked) {
            return super.onTouchEvent(motionEvent);
        }
        return false;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
