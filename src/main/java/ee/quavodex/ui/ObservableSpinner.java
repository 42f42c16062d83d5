/*
 * Spinner that reports when its dropdown opens and closes. A click that finds it collapsed sets
 * expanded and fires onDropdownOpened. The next window-focus gain while expanded clears the flag
 * and fires onDropdownClosed. Both callbacks are skipped while no listener is set.
 */
package ee.quavodex.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.Spinner;

public class ObservableSpinner extends Spinner
{
    private boolean expanded;
    protected Listener listener;

    public ObservableSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Closing is inferred from focus returning to this window; the flag stops unrelated focus
        // gains from reporting a close.
        if (expanded && hasFocus)
        {
            expanded = false;
            if (listener != null)
            {
                listener.onDropdownClosed(this);
            }
        }
    }

    @Override
    public boolean performClick()
    {
        // The flag stops repeated clicks from firing onDropdownOpened again before a close.
        if (!expanded)
        {
            expanded = true;
            if (listener != null)
            {
                listener.onDropdownOpened(this);
            }
        }
        return super.performClick();
    }

    public void setObservableSpinnerListener(Listener listener)
    {
        this.listener = listener;
    }

    public interface Listener
    {
        void onDropdownOpened(ObservableSpinner spinnerH);
        void onDropdownClosed(ObservableSpinner spinnerH);
    }
}
