package com.norvanex.modulewebuc.scroll;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.uc.webview.export.WebView;
import com.norvanex.modulewebuc.R;
import com.norvanex.modulewebuc.client.UcWebView;

/**
 * Shows a draggable {@link ImageView} thumb in the overlay of the web view's core view that lets
 * the user scroll the page quickly.
 */
public class FastScroller {

    /**
     * The need-to-be-dragged thumb is not visible.
     */
    private static final int STATE_HIDDEN = 0;

    /**
     * The need-to-be-dragged thumb is visible.
     */
    private static final int STATE_VISIBLE = 1;

    /**
     * The need-to-be-dragged thumb is being dragged by user.
     */
    private static final int STATE_DRAGGING = 2;

    /**
     * We keep the thumb on the screen for at least this many milliseconds.
     */
    private static final long HIDE_DELAY_MS = 1000;

    /**
     * The duration of thumb fading out in milliseconds.
     */
    private static final int FADE_DURATION_MS = 224;

    /**
     * At 6 ms the fade-in is close to instant, unlike the 224 ms fade-out.
     */
    private static final int SHOW_DURATION_MS = 6;

    // Minimum fling velocity that shows the thumb.
    private static final float FLING_VELOCITY_THRESHOLD = 6000f;

    private static final long tapTimeout = ViewConfiguration.getTapTimeout();

    private final UcWebView contentWeb;

    /**
     * Tracks the touch velocity to detect flings.
     */
    private VelocityTracker velocityTracker;

    /**
     * Thumb used to scroll through content items.
     */
    private final ImageView thumb;

    /**
     * Overlay that the thumb is part of.
     */
    private final ViewGroupOverlay overlay;

    /**
     * The core view of the web view this fast scroller controls.
     */
    private final View coreView;
    private AnimatorSet animator;
    /**
     * Starts at 0, which is STATE_HIDDEN.
     */
    private int state;

    private boolean enabled = true;

    /**
     * True in both STATE_VISIBLE and STATE_DRAGGING, and false only in STATE_HIDDEN.
     */
    private boolean visible = false;

    /**
     * Set by {@link #schedulePendingShow()} when a touch goes down on the thumb; while it is
     * non-negative, a move beyond the touch slop calls {@link #startDragging}.
     */
    private long showAtTime = -1;

    /**
     * Container bounds that the thumb is contained within.
     */
    private final Rect containerBounds = new Rect();

    /**
     * Drawing bounds of thumb.
     */
    private final Rect thumbBounds = new Rect();

    private final Runnable autoHideTask =
            new Runnable() {
                @Override
                public void run() {
                    setState(STATE_HIDDEN);
                }
            };


    private float touchDownY;

    private int touchSlop;

    private final int minTouchWidth;
    private final int minTouchHeight;

    private boolean updatingPosition;


    @SuppressLint("ClickableViewAccessibility")
    public FastScroller(UcWebView ucWeb) {
        WebView webView = ucWeb.getUcWebView();
        final Context context = webView.getContext();

        this.contentWeb = ucWeb;
        this.coreView = webView.getCoreView();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        thumb = new ImageView(context);
        thumb.setImageResource(R.drawable.scrollbar_drag);
        thumb.setEnabled(true);
        
        // Consume the touch event. This prevents the events propagating down the tree.
        thumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        thumb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Consume the click so it does not reach the views below the thumb.
            }
        });

        // The core view must be a ViewGroup, or this cast throws. The overlay draws above the
        // children without taking part in layout.
        overlay = ((ViewGroup) coreView).getOverlay();
        overlay.add(thumb);

        minTouchWidth = context
                .getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_minimum_width_touch_target);
        minTouchHeight = context
                .getResources()
                .getDimensionPixelOffset(R.dimen.fast_scroller_minimum_height_touch_target);

        // The state is still STATE_HIDDEN here, so this first auto hide changes nothing when it
        // runs.
        scheduleAutoHide();
    }

      private boolean isEnabled() {
        return enabled;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean onTouchEvent(MotionEvent me) {
        if(!isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // The tracker lives for one gesture. It is obtained on the first event and recycled on up
        // or cancel.
        velocityTracker.addMovement(me);
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (state == STATE_VISIBLE) {
                    // Cancels the pending auto hide while the thumb is touched.
                    setState(STATE_VISIBLE);
                }

                // This depends on onInterceptTouchEvent having seen the same down and marked it as
                // on the thumb. Returning true claims the gesture.
                if (showAtTime >= 0) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    // Units of 1000 give pixels per second, the unit FLING_VELOCITY_THRESHOLD is
                    // in.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityY = velocityTracker.getYVelocity();
                    // The thumb appears only on a fast fling while hidden, and only when the
                    // content is more than three view heights tall.
                    if (Math.abs(velocityY) >= FLING_VELOCITY_THRESHOLD && state == STATE_HIDDEN && (getContentHeight() > coreView.getHeight() * 3)) {
                        // A fast fling over long content shows the thumb.
                        show();
                    }
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                cancelPendingShow();
                if (state == STATE_DRAGGING) {
                    setState(STATE_VISIBLE);
                    scheduleAutoHide();
                    return true;
                }

                if (state == STATE_VISIBLE) {
                    scheduleAutoHide();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored while the thumb is hidden.
                if (!visible) return false;

                // Only the sign of showAtTime is read here. The drag starts once the finger moves
                // farther than the touch slop from the down point.
                if (showAtTime >= 0
                        && Math.abs(me.getY() - touchDownY) > touchSlop) {
                    startDragging();
                }
                if (state == STATE_DRAGGING) {
                    // For example, availableHeight 1000, content 11000 and y 250 give 0.25 * 10000
                    // = 2500.
                    float pos = getPositionForEvent(me);
                    // Content shorter than the view gives a negative scroll range, so the position
                    // is held at 0.
                    if (pos < 0) {
                        pos = 0;
                    }
                    scrollContentTo(pos);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                cancelPendingShow();
                break;
        }
        return false;
    }

    /**
     * Starts a pending drag when a touch goes down on the visible thumb. Never intercepts the event.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!isEnabled()) {
            return false;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (visible && isTouchOnThumb(ev.getX(), ev.getY())) {
                    touchDownY = ev.getY();
                    schedulePendingShow();
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void updateThumbPosition() {
        if (!visible || updatingPosition || !isEnabled()) {
            return;
        }

        // Stays set for the whole update, so a nested call returns early.
        updatingPosition = true;

        refreshContainerBounds();
        placeThumb();
        // Get amount scrolled as percentage of total scrollable area.
        Rect drawingRect = new Rect();
        coreView.getDrawingRect(drawingRect);

        float percentage = getScrollPercent();

        // Adding scrollY keeps the thumb in the visible viewport of the overlay. Subtracting
        // thumbHeight * p keeps it fully inside at p = 1. For example, scrollY 5000, height 1000
        // with no padding, thumb 100 and p 0.5 give 5000 + 500 - 50 = 5450.
        float pos = (coreView.getScrollY() + (float) (coreView.getHeight() - coreView.getPaddingTop() - coreView.getPaddingBottom()) * percentage) - ((float) (1 * thumb.getHeight()) * percentage);

        if (pos < 0) {
            pos = 0;
        }
        thumb.setTranslationY(pos);
        // Following scrollX keeps the thumb at the right edge of the viewport when the page is
        // scrolled sideways.
        thumb.setTranslationX(getScrollOffsetX());
        updatingPosition = false;

        // Restart the auto hide countdown, only when the thumb is visible
        if (state == STATE_VISIBLE) {
            scheduleAutoHide();
        }
    }

    private int getScrollOffsetX() {
        return coreView.getScrollX();
    }

    private void scrollContentTo(float pos) {
        // Keeps the current horizontal scroll and changes only y.
        contentWeb.scrollTo((int) contentWeb.getScrollXValue(), (int) pos);
    }

    public void updateThumbX() {
        // Realigns the thumb after a horizontal scroll without re-laying it out.
        thumb.setTranslationX(getScrollOffsetX());
    }
    

    /**
     * Removes the {@link #thumb} from the overlay.
     */
    public void detach() {
        overlay.remove(thumb);
    }

    private float getFractionForY(float y) {
        float min = coreView.getTop();
        float max = coreView.getBottom();
        float offset = min;
        float range = max - min;
        // Gives the fraction of y between the core view's top and bottom, clamped to 0..1. A zero
        // or negative range gives 0.
        return range <= 0 ? 0 : clamp((y - offset) / range, 0f, 1f);
    }


    private float clamp(float n, float lower, float upper) {
        if (n < lower) return lower;
        else if (n > upper) return upper;
        else return n;
    }

    /**
     * Sets the vertical translation of {@link #thumb} to the scale of {@link #coreView}.
     */
    private void syncThumbY() {
        final int min = containerBounds.top;
        final int max = containerBounds.bottom;
        final float offset = min;
        final float range = max - min;

        thumb.setTranslationY(coreView.getScaleY());
        coreView.getTop();
        coreView.getBottom();
    }

    private void updateContainerBounds() {
        containerBounds.left = 0;
        containerBounds.top = 0;

        containerBounds.right = coreView.getWidth();

        containerBounds.bottom = coreView.getHeight();

        containerBounds.left += coreView.getPaddingLeft();
        containerBounds.top += coreView.getPaddingTop();
        containerBounds.right -= coreView.getPaddingRight();
        containerBounds.bottom -= coreView.getPaddingBottom();
    }

    /**
     * Update the {@link #containerBounds} as the container of the thumb.
     */
    private void refreshContainerBounds() {
        containerBounds.left = 0;
        containerBounds.top = 0;
        containerBounds.right = coreView.getWidth();
        containerBounds.bottom = coreView.getHeight();

        containerBounds.left += coreView.getPaddingLeft();
        containerBounds.top += coreView.getPaddingTop();
        containerBounds.right -= coreView.getPaddingRight();
        containerBounds.bottom -= coreView.getPaddingBottom();
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Reposition the thumb for the new size.
        updateThumbPosition();
    }

    public void refreshThumb() {
        updateThumbPosition();
    }

    /**
     * Cancels the pending drag.
     */
    private void cancelPendingShow() {
        showAtTime = -1;
    }

    /**
     * Marks a drag as pending after a touch down on the thumb.
     */
    private void schedulePendingShow() {
        // Any non-negative value marks the drag as pending.
        showAtTime = SystemClock.uptimeMillis() + tapTimeout;
    }

    /**
     * Starts dragging the fast scroller, showing updates the visual elements associated with a drag.
     */
    private void startDragging() {
        showAtTime = -1;
        setState(STATE_DRAGGING);
    }

    private void setState(int state) {
        // This runs before the same-state check, so calling with the current state only cancels a
        // pending auto hide.
        coreView.removeCallbacks(autoHideTask);

        if (state == this.state) {
            return;
        }

        switch (state) {
            case STATE_HIDDEN:
                visible = false;
                // The native vertical scrollbar and the thumb take turns: the scrollbar is on
                // while the thumb is hidden.
                coreView.setVerticalScrollBarEnabled(true);
                fadeOut();
                break;
            case STATE_VISIBLE:
                visible = true;
                coreView.setVerticalScrollBarEnabled(false);
                fadeIn();
                break;
            case STATE_DRAGGING:
                visible = true;
                // Dragging cancels any running fade and leaves the thumb where it is. The native
                // scrollbar stays off.
                cancelAnimation();
                break;
        }

        this.state = state;

    }

    private void scheduleAutoHide() {
        coreView.removeCallbacks(autoHideTask);
        coreView.postDelayed(autoHideTask, HIDE_DELAY_MS);
    }

    private void show() {
        if (!visible) {
            setState(STATE_VISIBLE);
        }
    }

    private void layoutView(View v, Rect bounds) {
        v.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * 将view的边界尺寸计算到给定的Rect，若右边有另一个组件，则将新组件左边紧挨着这个组件放置
     *
     * @param v             需要被测量的view
     * @param adjacent      相邻view
     */
    private void measureThumbBounds(View v, View adjacent, Rect containerMargin, Rect out) {
        int offsetY = 0;
        int marginLeft = 0;
        int marginRight = 0;
        if (containerMargin != null) {
            offsetY += containerMargin.top;
            marginLeft += containerMargin.left;
            marginRight += containerMargin.right;
        }

        final Rect containerBounds = this.containerBounds;
        // 容器最大的宽度
        int containerWidth = containerBounds.width();
        // width最大不能超过最大宽度减去offset和相邻组件宽度,若没有相邻组件,相邻组件宽度默认为0
        int adjMaxWidth =
                (adjacent == null ? containerWidth : adjacent.getLeft()) - marginLeft - marginRight;
        // 对view自身宽度measureSpec的期望必然是当前能提供的最大宽度,所以使用AT_MOST
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(adjMaxWidth, View.MeasureSpec.AT_MOST);
        // 高度必然是view测量的高度。高度的期望也是UNSPECIFIED
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthMeasureSpec, heightMeasureSpec);

        // 宽度应该为测出来的结果和adjacent最大宽度取较小者
        int width = Math.min(adjMaxWidth, v.getMeasuredWidth());
        // 最大右边界,即组件的右边界,若adjacent已存在则紧邻其左边界,否则是container的右边界
        int maxRight = adjacent != null ? adjacent.getLeft() : containerBounds.right;
        // 计算此组件右边界应在的位置
        int right = maxRight - marginRight;
        // 此组件的左边界是右边界 - 宽度
        int left = right - width;
        // The top is only the container margin. The vertical position comes from translationY set
        // in updateThumbPosition.
        int top = offsetY;
        // 高度为测量后的高度
        int bottom = top + v.getMeasuredHeight();
        out.set(left, top, right, bottom);
    }

    /**
     * 将滚动条拖动块放置在WebView的右边界
     */
    private void placeThumb() {
        Rect thumbBounds = this.thumbBounds;
        // With no adjacent view and no margin, the thumb is right-aligned to containerBounds at
        // its measured width, with its top at 0.
        measureThumbBounds(thumb, /* adjacent= */ null, /* containerMargin= */ null, thumbBounds);
        layoutView(thumb, thumbBounds);
    }

    private boolean isTouchOnThumb(float x, float y) {
        return isHitHorizontal(x) && isHitVertical(y);
    }

    private boolean isHitHorizontal(float x) {
        float translationX = thumb.getTranslationX();
        float thumbLeft = thumb.getLeft() + translationX;
        float thumbRight = thumb.getRight() + translationX;

        // A thumb narrower than minTouchWidth widens the hit area leftward by the whole shortfall.
        // For example, 48 minimum with a thumb 20 wide gives 28 px. Only a left bound is tested,
        // because the thumb sits against the container's right edge.
        float slop = minTouchWidth - (thumbRight - thumbLeft);
        float extraPadding = (slop > 0) ? (slop) : 0;
        return x >= thumb.getLeft() - extraPadding;
    }

    private boolean isHitVertical(float y) {
        // translationY includes scrollY, so scrollY is taken off to compare it with the touch y in
        // view coordinates.
        float translationY = thumb.getTranslationY() - coreView.getScrollY();
        float thumbTop = translationY;
        float thumbBottom = thumb.getHeight() + translationY;

        float slop = minTouchHeight - (thumbBottom - thumbTop);
        // The shortfall is split evenly above and below. For example, 48 minimum with a thumb 30
        // high gives 9 px on each side.
        float extraPadding = (slop > 0) ? (slop / 2) : 0;
        return y >= thumbTop - extraPadding && y <= thumbBottom + extraPadding;
    }

    /**
     * @return The position of the scroller between viewport and webview as a percentage value
     */
    private float getScrollPercent() {
        // This is the scroll position as a fraction of the scrollable range. For example, scrollY
        // 3000 with content 7000 and view 1000 gives 0.5. Only values above 1 are clamped.
        float pxFraction = (coreView.getScrollY() * 1f) / (float) (getContentHeight() - coreView.getHeight());
        return pxFraction > 1
                ? 1
                : pxFraction;
    }

    private int getContentHeight() {
        // A spec of 0 is UNSPECIFIED with size 0, so the measured height is the unconstrained
        // content height.
        coreView.measure(0, 0);
        return coreView.getMeasuredHeight();
    }

    private float getPositionForEvent(MotionEvent event){
        int availableHeight = coreView.getHeight() - coreView.getPaddingTop() - coreView.getPaddingBottom();

        float eventPosition;

        float y = event.getY();
        if (y < 0) {
            eventPosition = 0;
        } else if (y > availableHeight) {
            eventPosition = 1;
        } else {
            eventPosition = y / availableHeight;
        }
        // This maps the touch fraction of the visible height onto the scrollable range of the
        // content.
        return  (getContentHeight() - availableHeight) * eventPosition;
    }

    private void fadeOut() {
        if (animator != null) {
            animator.cancel();
        }

        Animator alpha = ObjectAnimator.ofFloat(thumb, View.ALPHA, 0f);
        float thumbWidth = thumb.getWidth();
        float origin = thumb.getTranslationX();
        // The thumb slides right by its own width while fading out. fadeIn reverses this back to
        // the horizontal scroll offset.
        Animator translateX = ObjectAnimator.ofFloat(thumb, View.TRANSLATION_X, origin, origin + thumbWidth);
        animator = new AnimatorSet();
        animator.setDuration(FADE_DURATION_MS);
        animator.setInterpolator(
                new PathInterpolator(0.44f, 0f, 0.34f, 1f));
        animator.playTogether(alpha, translateX);
        animator.start();
    }

    private void fadeIn() {
        if (animator != null) {
            animator.cancel();
        }

        Animator alpha = ObjectAnimator.ofFloat(thumb, View.ALPHA, 1f);
        float thumbWidth = thumb.getWidth();
        float origin = getScrollOffsetX();
        Animator translateX = ObjectAnimator.ofFloat(thumb, View.TRANSLATION_X, origin + thumbWidth, origin);
        animator = new AnimatorSet();
        animator.setDuration(SHOW_DURATION_MS);
        animator.playTogether(alpha, translateX);
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

}
