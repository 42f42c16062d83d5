/*
 * Frame that must hold a ViewPager as its first child and routes its own touches to that pager.
 * Clipping is off so that children drawn past their bounds stay visible. Each touch is shifted so
 * that its down point lands on the frame's center. The frame listens to the pager's scroll state
 * and redraws while a drag or settle is in progress.
 */
package ee.quavodex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener
{
    private ViewPager viewPager;
    private Point center = new Point();
    private Point downPoint = new Point();
    boolean dragging = false;

    public PagerContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        setClipChildren(false);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onFinishInflate()
    {
        try
        {
            // A missing child (null) or a child that is not a ViewPager throws here, and both
            // cases become the IllegalStateException.
            viewPager = (ViewPager) getChildAt(0);
            viewPager.setOnPageChangeListener(this);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    public ViewPager getViewPager()
    {
        return viewPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Recomputed on every resize; for example, a 1080x600 frame gives a center of (540, 300).
        center.x = w / 2;
        center.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // The down point is stored only on ACTION_DOWN, so every later event in the gesture uses
        // the same offset.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            downPoint.x = (int) ev.getX();
            downPoint.y = (int) ev.getY();
        }

        // This keeps relative motion intact; for example, a down at (100, 50) with center (540,
        // 300) shifts each event by (440, 250).
        ev.offsetLocation(center.x - downPoint.x, center.y - downPoint.y);
        return viewPager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
        if (dragging) invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
        // True while dragging or settling and false only when idle, so onPageScrolled redraws only
        // during those states.
        dragging = (arg0 != ViewPager.SCROLL_STATE_IDLE);
    }

    @Override
    public void onPageSelected(int arg0)
    {
        //NOP
    }
}
