/*
 * Removes the full-window overlay image from the decor view once the shrinking reveal started by
 * RevealRemoveTask ends; a failed removal is only printed.
 */
package com.norvanex.modulebase.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RemoveViewListener extends AnimatorListenerAdapter {
    final RevealRemoveTask task;

    RemoveViewListener(RevealRemoveTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        try {
            task.endListener.decorView.removeView(task.endListener.view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
