/*
 * Applies one ScrollAnimator step on the UI thread: scrolls the view to ory plus delta when the
 * target y exceeds ory, otherwise to ory minus delta, keeping x.
 */
package com.norvanex.modulewebbase.utils;

class ScrollStep implements Runnable {
    final ScrollAnimator animator;
    final int delta;

    ScrollStep(ScrollAnimator animator, int delta) {
        this.animator = animator;
        this.delta = delta;
    }

    public void run() {
        if (animator.y > animator.ory) {
            animator.view.scrollTo(animator.x, animator.ory + delta);
        } else {
            animator.view.scrollTo(animator.x, animator.ory - delta);
        }
    }
}
