/*
 * Runs short view animations: a background color change between two color resources, alpha fades,
 * a vertical translation from the current offset, and a fade-out that finally sets a chosen
 * visibility. The property animations use ValueAnimator or ObjectAnimator and can take an optional
 * listener. The fade-and-hide uses a view Animation whose end callback changes visibility and
 * alpha.
 */
package ee.quavodex.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class ViewAnimations {
    public static void animateBackgroundColor(Context context, View view, int fromColor, int toColor) {
        if (view != null && context != null) {

            // fromColor and toColor are color resource ids. They are resolved here to packed ARGB
            // ints before animating.
            int newFromColor = context.getResources().getColor(fromColor);
            int newToColor = context.getResources().getColor(toColor);
            // ArgbEvaluator interpolates each channel, so a change from red to blue passes through
            // blended colors.
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), newFromColor, newToColor);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Every frame writes the interpolated color straight to the view's background.
                    view.setBackgroundColor((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    @SuppressLint("NewApi")
    public static void fadeView(View view, long duration, boolean fadeOut, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }

        // The alpha animation always starts from a fixed value, so a half-visible view jumps to 1
        // or 0 first. Fade-out accelerates and fade-in decelerates.
        float start = fadeOut ? 1.0f : 0.0f;
        float end = fadeOut ? 0.0f : 1.0f;

        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", start, end);
        fadeAnim.setInterpolator(fadeOut ? new AccelerateInterpolator() : new DecelerateInterpolator());
        fadeAnim.setDuration(duration);
        if (listener != null) {
            fadeAnim.addListener(listener);
        }
        fadeAnim.start();
    }

    public static void animateTranslationY(final View view, long duration, float toY, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }

        // The animation starts from the current translation, so one started mid-move continues
        // from where the view is.
        float currentY = view.getTranslationY();
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationY", currentY, toY);
        translateAnim.setInterpolator(new DecelerateInterpolator());
        translateAnim.setDuration(duration);
        if (listener != null) {
            translateAnim.addListener(listener);
        }
        translateAnim.start();
    }

    /**
     * Fades the view out, then applies the given visibility and restores its alpha.
     */
    public static void fadeOutAndHide(View view, long duration, int visibility) {
        // The final copy lets the anonymous listener capture the view.
        final View view2 = view;

        // An AlphaAnimation only changes how the view is drawn; it does not change its alpha
        // property.
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(duration);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end, the requested visibility is applied and alpha is reset to 1, so the
                // view is fully opaque when it is shown again.
                view2.setVisibility(visibility);
                view2.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        view.startAnimation(fadeOut);
    }
}
