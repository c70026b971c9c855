/*
 * Runs when the builder's expanding reveal finishes. It calls the caller's end listener, applies
 * the configured Activity transition, and schedules the overlay's shrink one second later. It also
 * carries the overlay and the reveal geometry on to RevealRemoveTask.
 */
package com.norvanex.modulebase.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;
import android.widget.ImageView;

class RevealEndListener extends AnimatorListenerAdapter {
    final CircularReveal.CircularRevealBuilder builder;
    final ImageView view;
    final int cx;
    final int cy;
    final int finalRadius;
    final long finalDuration;
    final ViewGroup decorView;

    RevealEndListener(CircularReveal.CircularRevealBuilder builder, ImageView view, int cx, int cy, int finalRadius, long finalDuration, ViewGroup decorView) {
        this.builder = builder;
        this.view = view;
        this.cx = cx;
        this.cy = cy;
        this.finalRadius = finalRadius;
        this.finalDuration = finalDuration;
        this.decorView = decorView;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The end listener runs before overridePendingTransition, so an Activity it starts or
        // finishes is the switch that the enter and exit animations apply to.
        builder.onFallback();

        // 设置Activity切换动画
        builder.activity.overridePendingTransition(builder.enterAnim, builder.exitAnim);

        builder.triggerView.postDelayed(new RevealRemoveTask(this), 1000);
    }
}
