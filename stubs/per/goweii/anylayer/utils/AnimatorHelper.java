// Stand-in for AnyLayer (per.goweii.anylayer), which is not served: its animator factory.
package per.goweii.anylayer.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Show and dismiss animators for layer content. Slides move the target between its place and
 * just below its parent's bottom edge.
 */
public class AnimatorHelper {
    private static final long DURATION = 250;

    /** Zoom in from 80 % while fading in. */
    public static Animator createZoomAlphaInAnim(View target) {
        return animate(target, true, PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1f));
    }

    /** Zoom out to 80 % while fading out. */
    public static Animator createZoomAlphaOutAnim(View target) {
        return animate(target, false, PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.8f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.8f));
    }

    /** Slide in from the bottom. */
    public static Animator createBottomInAnim(View target) {
        return animate(target, true, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, below(target), 0f));
    }

    /** Slide in from the bottom while fading in. */
    public static Animator createBottomAlphaInAnim(View target) {
        return animate(target, true, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, below(target), 0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
    }

    /** Slide out to the bottom. */
    public static Animator createBottomOutAnim(View target) {
        return animate(target, false, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, below(target)));
    }

    /** Fade out. */
    public static Animator createAlphaOutAnim(View target) {
        return animate(target, false, PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
    }

    /** Distance that moves the target from its place to just under its parent's bottom edge. */
    private static float below(View target) {
        View parent = (View) target.getParent();
        return parent == null ? target.getHeight() : parent.getHeight() - target.getTop();
    }

    private static Animator animate(View target, boolean in, PropertyValuesHolder... values) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, values);
        animator.setDuration(DURATION);
        animator.setInterpolator(in ? new DecelerateInterpolator() : new AccelerateInterpolator());
        return animator;
    }
}
