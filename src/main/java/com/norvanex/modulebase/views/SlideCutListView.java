/*
 * Decides for each gesture whether it is a sideways row swipe or ordinary list scrolling and
 * clicking. A press records the row under the finger. The first move that is mostly horizontal and
 * past the slop turns the gesture into a swipe. From then on onTouchEvent moves and fades that
 * row, and on release either flies it off and reports its position to the listener or springs it
 * back. Every other gesture falls through to ListView.
 */
package com.norvanex.modulebase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped sideways off the screen; the listener then removes the item.
 */
public class SlideCutListView extends ListView {
    private final int touchSlop;
    /**
     * Eight times the system's minimum fling speed, in pixels per second, which is the unit
     * computed at release.
     */
    private final int minFlingVelocity;
    private SwipeRemoveListener removeListener;
    private VelocityTracker velocityTracker;
    /**
     * Row view under the press, or null when the press missed every row; in that case the list
     * handles the touch itself.
     */
    private View swipeView;
    private int swipePosition = INVALID_POSITION;
    private float downX, downY;
    private boolean swiping;

    public SlideCutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setRemoveListener(SwipeRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTracking(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeView == null) {
            return super.onTouchEvent(ev);
        }
        // Covers a gesture that no row consumed: the swipe can still start here, and when it does,
        // the same move event falls through and is applied at once.
        if (!swiping) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startTracking(ev);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                checkSwipeStart(ev);
            }
            if (!swiping) {
                return super.onTouchEvent(ev);
            }
        }
        velocityTracker.addMovement(ev);
        float deltaX = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                swipeView.setTranslationX(deltaX);
                // The row fades with distance: half the width, for example 540 of 1080 px, gives
                // alpha 0.5.
                swipeView.setAlpha(1f - Math.min(1f, Math.abs(deltaX) / getWidth()));
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // The row is removed when dragged past a third of the width (360 px of 1080) or
                // when flung fast enough in the direction already dragged; a fast fling back
                // toward the start does not remove it.
                boolean remove = Math.abs(deltaX) > getWidth() / 3f
                        || (Math.abs(velocityX) > minFlingVelocity && velocityX * deltaX > 0);
                finishSwipe(remove, deltaX > 0 ? SwipeDirection.RIGHT : SwipeDirection.LEFT);
                break;
            case MotionEvent.ACTION_CANCEL:
                // The direction has no effect when nothing is removed.
                finishSwipe(false, SwipeDirection.LEFT);
                break;
        }
        return true;
    }

    private void startTracking(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        // pointToPosition returns an adapter position, while getChildAt needs the index among the
        // visible children, hence the offset.
        swipePosition = pointToPosition((int) downX, (int) downY);
        swipeView = swipePosition == INVALID_POSITION ? null
                : getChildAt(swipePosition - getFirstVisiblePosition());
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // The tracker is kept between gestures and only cleared here, so the velocity reflects
        // this gesture alone.
        velocityTracker.clear();
        velocityTracker.addMovement(ev);
    }

    /**
     * Starts a swipe once the finger moved sideways further than the touch slop and more than it
     * moved vertically.
     */
    private boolean checkSwipeStart(MotionEvent ev) {
        if (swipeView != null && !swiping) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            if (dx > touchSlop && dx > dy) {
                swiping = true;
                // Asks the ancestors not to intercept, so a parent that scrolls sideways cannot
                // take over.
                requestDisallowInterceptTouchEvent(true);
                // Let the list drop its pressed state and pending click.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        return swiping;
    }

    private void finishSwipe(final boolean remove, final SwipeDirection direction) {
        // Copied because the fields are cleared now, while the end action runs 200 ms later,
        // possibly after a new press has set them again.
        final View view = swipeView;
        final int position = swipePosition;
        swipeView = null;
        swiping = false;
        // A removed row slides a full width off the side it was swiped toward; a kept row returns
        // to 0.
        float target = remove ? (direction == SwipeDirection.RIGHT ? getWidth() : -getWidth()) : 0;
        view.animate().translationX(target).alpha(remove ? 0f : 1f).setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Rows are recycled, so the view is put back before the item goes.
                        view.setTranslationX(0);
                        view.setAlpha(1f);
                        if (remove && removeListener != null) {
                            removeListener.onSwipeRemove(direction, position);
                        }
                    }
                });
    }

    public enum SwipeDirection {
        LEFT, RIGHT
    }

    public interface SwipeRemoveListener {
        /**
         * Called only after the row's animation has ended and its view has been reset.
         */
        void onSwipeRemove(SwipeDirection direction, int position);
    }
}
