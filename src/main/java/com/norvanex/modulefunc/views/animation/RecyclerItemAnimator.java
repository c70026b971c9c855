/*
 * Animates only item removals and moves for a RecyclerView, and ends adds and changes at once.
 * animateRemove and animateMove only queue holders in the pending lists. runPendingAnimations
 * starts every queued animation together and moves each holder into a running list. Each animation
 * end takes its holder out, and the call that finds every list empty reports
 * dispatchAnimationsFinished.
 */
package com.norvanex.modulefunc.views.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

public class RecyclerItemAnimator extends SimpleItemAnimator {

    /**
     * The pending lists hold holders queued since the last pass. The other two hold holders whose
     * animation has started but not ended.
     */
    List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    List<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    List<RecyclerView.ViewHolder> pendingTranslations = new ArrayList<>();
    List<RecyclerView.ViewHolder> translateAnimations = new ArrayList<>();

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Only queues the holder. The slide starts in runPendingAnimations().
        pendingRemovals.add(holder);

        // Returning true tells RecyclerView to call runPendingAnimations later.
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Not animated: finished at once, so RecyclerView can recycle the holder again.
        dispatchAddFinished(holder);
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {

        // Offsets the view back to its old position so it stays there until
        // runPendingAnimations(). For example, fromY 300 and toY 100 give translationY 200.
        // Horizontal movement is ignored.
        holder.itemView.setTranslationY((float) (fromY - toY));
        pendingTranslations.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // Not animated: both holders are finished at once, which lets RecyclerView drop the old one.
        dispatchChangeFinished(oldHolder, true);
        // When the change reuses one holder, it is dispatched only once, as the old one.
        if (newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        boolean removalsPending = !pendingRemovals.isEmpty();

        // Removals and moves both start in the same pass with no delay, so they run at the same
        // time.
        if (removalsPending) {
            for (RecyclerView.ViewHolder holder : pendingRemovals) {
                slideOutHolder(holder);
            }
            // Cleared after the loop, not inside it, to avoid changing the list while iterating.
            // Clearing also keeps the next pass from starting these holders again.
            pendingRemovals.clear();
        }

        boolean movesPending = !pendingTranslations.isEmpty();
        if (movesPending) {
            for (RecyclerView.ViewHolder holder : pendingTranslations) {
                slideInHolder(holder);
            }
            pendingTranslations.clear();
        }

    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {

    }

    @Override
    public void endAnimations() {

    }

    @Override
    public boolean isRunning() {

        // True while any holder is queued or still animating.
        return !(pendingRemovals.isEmpty() &&
                removeAnimations.isEmpty() &&
                pendingTranslations.isEmpty() &&
                translateAnimations.isEmpty());
    }

    private void slideOutHolder(final RecyclerView.ViewHolder holder) {
        removeAnimations.add(holder);
        // View animation from x 0 to -1000 pixels over 500 ms. It moves only the drawing, not the
        // view's translation properties.
        TranslateAnimation animation = new TranslateAnimation(0, -1000, 0, 0);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dispatchRemoveStarting(holder);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The holder is dropped before isRunning() is checked, otherwise it would still count it
                // and dispatchAnimationsFinished() would never be reached.
                removeAnimations.remove(holder);
                dispatchRemoveFinished(holder);
                if (!isRunning()) {
                    dispatchAnimationsFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        holder.itemView.startAnimation(animation);
    }

    private void slideInHolder(final RecyclerView.ViewHolder holder) {
        translateAnimations.add(holder);
        View itemView = holder.itemView;
        // Animates from the offset set in animateMove back to 0. For example, translationY 200
        // falls to 0 over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(itemView, "translationY", itemView.getTranslationY(), 0);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                dispatchMoveStarting(holder);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dispatchMoveFinished(holder);
                translateAnimations.remove(holder);
                // Only the last animation to finish reaches dispatchAnimationsFinished().
                if (!isRunning()) {
                    dispatchAnimationsFinished();
                }
            }
        });
        animator.start();
    }
}
