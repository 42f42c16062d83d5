/*
 * Wraps the frame layout named by LayoutIds.frameLayoutResId, which has no child views to look up,
 * so bind only checks for null and casts the root. inflate inflates without attaching, then adds
 * the view to the parent itself when asked.
 */
package app.resid.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.resid.LayoutIds;

public final class FrameLayoutBinding {
    private final FrameLayout rootView;

    private FrameLayoutBinding(FrameLayout rootView, FrameLayout root) {
        this.rootView = rootView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FrameLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FrameLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.frameLayoutResId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FrameLayoutBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a FrameLayout fails here with ClassCastException.
        FrameLayout rootView1 = (FrameLayout) rootView;
        return new FrameLayoutBinding((FrameLayout) rootView, rootView1);
    }
}
