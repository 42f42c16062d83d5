/*
 * Wraps the layout named by LayoutIds.constraintLayoutResId and exposes its toolbar and YouTube
 * player view as fields. Callers go through inflate, which inflates the layout, optionally
 * attaches it to a parent and passes the root to bind. bind looks up both children by ID and
 * throws as soon as either one is missing.
 */
package app.resid.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import app.resid.LayoutIds;
import app.resid.PlayerIds;

public final class ConstraintLayoutBinding {
    public final Toolbar toolbar;
    public final YouTubePlayerView playerView;
    private final ConstraintLayout rootView;

    private ConstraintLayoutBinding(ConstraintLayout rootView, Toolbar toolbar, YouTubePlayerView playerView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.playerView = playerView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ConstraintLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ConstraintLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is never attached during inflation; addView attaches it afterwards, so
        // passing attachToParent true with a null parent throws.
        View root = inflater.inflate(LayoutIds.constraintLayoutResId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * A root that is not a ConstraintLayout fails at the cast with ClassCastException, even when
     * both children are found.
     */
    public static ConstraintLayoutBinding bind(View rootView) {
        int id = PlayerIds.toolbarId;
        Toolbar toolbar = rootView.findViewById(id);
        if (toolbar != null) {
            int id2 = PlayerIds.playerViewId;
            YouTubePlayerView playerView = rootView.findViewById(id2);
            if (playerView != null) {
                return new ConstraintLayoutBinding((ConstraintLayout) rootView, toolbar, playerView);
            }
            // Reports the player view's ID so the error names the view that is actually missing;
            // if the toolbar lookup failed, id still holds the toolbar ID.
            id = id2;
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
