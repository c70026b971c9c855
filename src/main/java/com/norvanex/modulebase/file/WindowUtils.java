package com.norvanex.modulebase.file;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {

    /**
     * Fades the whole activity window from one alpha to another over 300 ms, as used to dim the
     * page behind a popup (1 to 0.6) and to restore it (0.6 to 1).
     */
    public static void animateWindowAlpha(Activity activity, float from, float to) {
        Window window = activity.getWindow();
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = (float) animation.getAnimatedValue();
            window.setAttributes(params);
        });
        animator.start();
    }
}
