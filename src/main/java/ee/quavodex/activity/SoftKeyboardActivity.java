/*
 * Detects the soft keyboard from layout height changes and tells registered listeners when it
 * opens or closes. enableSoftKeyboardDetection attaches a global-layout listener to
 * R.id.layout_generic_root and compares that view's height with the window root. Only changes of
 * state, tracked in keyboardVisible, are reported. The listeners sit in a deduplicated list
 * guarded by its own lock.
 */
package ee.quavodex.activity;

import android.view.View;
import android.view.ViewTreeObserver;

import app.util.ScreenUtils;

import ee.quavodex.R;
import ee.quavodex.dto.SoftKeyboardAware;
import ee.quavodex.dto.SoftKeyboardListener;

import java.util.ArrayList;

public class SoftKeyboardActivity extends BaseActivity implements SoftKeyboardAware {

    /**
     * Guarded by synchronizing on the list itself; adding a listener that is already present does
     * nothing.
     */
    protected ArrayList<SoftKeyboardListener> listeners = new ArrayList<>();
    /**
     * Last reported state. It starts false, so a first layout without a keyboard reports nothing.
     */
    private boolean keyboardVisible;

    /**
     * Must run after the content view contains R.id.layout_generic_root; otherwise it logs a
     * warning and detects nothing. Each call adds another layout listener.
     */
    protected void enableSoftKeyboardDetection() {
        log.debug("enableSoftKeyboardDetection");

        final View layoutRoot = findViewById(R.id.layout_generic_root);
        if (layoutRoot == null) {
            log.warn("enableSoftKeyboardDetection - FAILED");
            return;
        }
        final View rootView = layoutRoot.getRootView();

        // A layout more than 100dp shorter than the window is taken as an open soft keyboard
        final int softKeyboardHeight = ScreenUtils.dpToPixels(this, 100.0F);
        layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Example: with 100dp = 300 px, a root of 2000 px and a layout of 1200 px
                        // give 800 > 300, so the keyboard counts as open.
                        int hiddenHeight = rootView.getHeight() - layoutRoot.getHeight();
                        if (hiddenHeight > softKeyboardHeight) {

                            if (!keyboardVisible) {
                                keyboardVisible = true;
                                dispatchKeyboardState(true);
                            }
                        } else {
                            if (keyboardVisible) {
                                dispatchKeyboardState(false);
                            }
                            keyboardVisible = false;
                        }
                    }
                }
        );
    }

    /**
     * Called only on a change of state, from the layout listener.
     */
    private void dispatchKeyboardState(boolean visible) {
        // Listeners are called while holding the lock; iteration runs over a copy, so a listener
        // may add or remove listeners from inside the callback.
        synchronized (listeners) {
            for (SoftKeyboardListener listener : new ArrayList<>(listeners)) {
                if (visible) {
                    listener.onSoftKeyboardOpened();
                } else {
                    listener.onSoftKeyboardClosed();
                }
            }
        }
    }

    @Override
    public void addSoftKeyboardListener(SoftKeyboardListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeSoftKeyboardListener(SoftKeyboardListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

}
