/*
 * Shrinks the full-window overlay from its final radius back to the builder's start radius over
 * the full stored duration, then has RemoveViewListener remove it. If the animation cannot be
 * created, it removes the overlay at once.
 */
package com.norvanex.modulebase.views;

import android.animation.Animator;
import android.view.ViewAnimationUtils;

class RevealRemoveTask implements Runnable {

    final RevealEndListener endListener;

    RevealRemoveTask(RevealEndListener endListener) {
        this.endListener = endListener;
    }

    @Override
    public void run() {
        // Activity正在退出时不再执行收回动画
        if (endListener.builder.activity.isFinishing()) {
            // When the Activity is finishing, no animation runs and the overlay is left in place.
            return;
        }

        // 收回扩散的图片，失败时直接移除该图片
        try {
            final Animator anim = ViewAnimationUtils.createCircularReveal(endListener.view, endListener.cx, endListener.cy, endListener.finalRadius, endListener.builder.startRadius);
            anim.setDuration(endListener.finalDuration);
            anim.addListener(new RemoveViewListener(this));
            anim.start();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                endListener.decorView.removeView(endListener.view);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
