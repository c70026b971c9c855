/*
 * Slides the last child of this FrameLayout in from the left as a menu, driven by one open ratio
 * from 0 to 1. Every change of that ratio goes through setOpenRatio, which clamps it, places the
 * menu, reports the slide and calls the subclass hook. The state moves separately through
 * setState. Touch handling chooses a possible drag on ACTION_DOWN, takes over once the finger
 * moves, and on release animates to fully open or fully closed.
 */
package com.norvanex.moduleuser.ui.view.flowingdrawer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose second child is a menu that slides in from the start edge over the first child,
 * the content. The open ratio runs from 0 (hidden) to 1 (shown); the state follows it and is
 * reported to the listener.
 */
public abstract class ElasticDrawer extends FrameLayout {
    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_OPENING = 6;
    public static final int STATE_OPEN = 8;
    /** touch modes: 0 the menu opens only from code, 1 also by a swipe from the start edge */
    public static final int TOUCH_MODE_NONE = 0;
    public static final int TOUCH_MODE_BEZEL = 1;

    private OnDrawerStateChangeListener listener;
    private int state = STATE_CLOSED;
    private int touchMode = TOUCH_MODE_BEZEL;
    /**
     * Each animation starts from this value, so an interrupted open or close continues from where
     * the menu stands.
     */
    private float openRatio;
    private float downX;
    private boolean dragging;
    private ValueAnimator animator;

    public ElasticDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);

        void onDrawerSlide(float openRatio, int offsetPixels);
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        this.listener = listener;
    }

    public void setTouchMode(int mode) {
        touchMode = mode;
    }

    public boolean isMenuOpen() {
        // OPENING counts as open, so a tap during the open animation is handled as on an open
        // menu; DRAGGING does not, which lets a release after a drag open the menu.
        return state == STATE_OPEN || state == STATE_OPENING;
    }

    public void showMenu(boolean animate) {
        setMenuOpen(true, animate);
    }

    public void setMenuOpen(boolean open) {
        setMenuOpen(open, true);
    }

    private void setMenuOpen(boolean open, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        float target = open ? 1f : 0f;
        if (!animate) {
            setOpenRatio(target);
            setState(open ? STATE_OPEN : STATE_CLOSED);
            return;
        }
        setState(open ? STATE_OPENING : STATE_CLOSING);
        animator = ValueAnimator.ofFloat(openRatio, target).setDuration(250);
        animator.addUpdateListener(a -> setOpenRatio((float) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            // ValueAnimator.cancel also calls onAnimationEnd; this flag keeps a cancelled run from
            // setting OPEN or CLOSED after a newer request has set its own state.
            boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!cancelled) {
                    setState(open ? STATE_OPEN : STATE_CLOSED);
                }
            }
        });
        animator.start();
    }

    private void setState(int newState) {
        if (newState != state) {
            int old = state;
            state = newState;
            if (listener != null) {
                listener.onDrawerStateChange(old, newState);
            }
        }
    }

    private void setOpenRatio(float ratio) {
        // Drag values can pass the range: a finger at x 450 over a 300 px menu gives 1.5, stored
        // as 1.
        openRatio = Math.max(0f, Math.min(1f, ratio));
        View menu = placeMenu();
        if (menu != null && listener != null) {
            listener.onDrawerSlide(openRatio, (int) (menu.getWidth() * openRatio));
        }
        onOpenRatioChanged(openRatio);
    }

    /** Moves the menu to the open ratio; a closed menu is hidden. */
    private View placeMenu() {
        View menu = getMenuView();
        if (menu != null) {
            menu.setVisibility(openRatio > 0f ? VISIBLE : INVISIBLE);
            // At ratio 0 the menu sits one full width to the left, and at 1 in its laid-out place;
            // width 300 with ratio 0.25 gives -225.
            menu.setTranslationX(-menu.getWidth() * (1f - openRatio));
        }
        return menu;
    }

    /** Lets the subclass draw its effect for the given open ratio. */
    protected void onOpenRatioChanged(float ratio) {
    }

    protected View getMenuView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeMenu();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View menu = getMenuView();
        if (menu == null) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // a tap beside the open menu closes it; a touch at the edge may start a swipe
            dragging = isMenuOpen() ? downX > menu.getWidth()
                    : touchMode == TOUCH_MODE_BEZEL && downX < 24 * getResources().getDisplayMetrics().density;
            return isMenuOpen() && dragging;
        }
        // A touch from the edge is taken only after more than 8 px of horizontal movement, so taps
        // still reach the content.
        return dragging && ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 8;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View menu = getMenuView();
        // The width check also keeps the division by the menu width below from dividing by zero.
        if (!dragging || menu == null || menu.getWidth() == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!isMenuOpen()) {
                    setState(STATE_DRAGGING);
                    setOpenRatio(ev.getX() / menu.getWidth());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // An open menu closes; a dragged one opens only past half, so 180 px of a 300 px
                // menu gives 0.6 and opens, while 150 px gives 0.5 and closes.
                setMenuOpen(!isMenuOpen() && openRatio > 0.5f);
                break;
            default:
                break;
        }
        return true;
    }
}
