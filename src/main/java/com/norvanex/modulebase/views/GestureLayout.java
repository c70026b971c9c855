/*
 * Handles each touch stream in two stages. The intercept pass records where a press lands and
 * which edge zone it falls in. Once the finger has moved inward past the touch slop, startDrag
 * takes over the stream and adds the indicator, and from then on onTouchEvent slides the indicator
 * and fades it in. On release the indicator is removed, the listener gets onEdgeTriggered or
 * onEdgeCancelled, and edge is reset to 0. With no listener set, no edge is ever chosen, so
 * touches pass through to the children.
 */
package com.norvanex.modulebase.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * FrameLayout that recognises swipes starting at one of its edges (e.g. back / forward gestures
 * over a web page). While the finger moves, a round indicator slides in from that edge; releasing
 * it far enough triggers the edge, otherwise the gesture is cancelled. Edges use the
 * ViewDragHelper values: 1 left, 2 right, 4 top, 8 bottom.
 */
public class GestureLayout extends FrameLayout {
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_TOP = 4;
    private static final int EDGE_BOTTOM = 8;

    /**
     * Pixel sizes come from dp values: at density 2 the edge zone is 48 px, the trigger distance
     * 144 px and the indicator 88 px square.
     */
    private final int edgeSize;
    private final int triggerDistance;
    private final int indicatorSize;
    private final int touchSlop;
    /**
     * A single indicator view is reused for every drag: it is added when a drag starts and removed
     * on release.
     */
    private final ImageView indicator;
    private GestureListener gestureListener;
    /**
     * Edge of the current gesture, or 0 when the press was outside every edge zone, the listener
     * declined it, or the gesture has ended.
     */
    private int edge;
    private boolean dragging;
    private float downX, downY;

    public GestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        edgeSize = (int) (24 * density);
        triggerDistance = (int) (72 * density);
        indicatorSize = (int) (44 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicator = new ImageView(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xcc303030);
        indicator.setBackground(circle);
        int padding = (int) (10 * density);
        indicator.setPadding(padding, padding, padding, padding);
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                edge = edgeAt(downX, downY);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Motion toward the edge gives a negative distance, so only an inward move past
                // the slop starts a drag.
                if (edge != 0 && !dragging && distance(ev) > touchSlop) {
                    startDrag();
                }
                break;
        }
        // Returning true once dragging takes the rest of the stream away from the child, which
        // then receives ACTION_CANCEL.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // Only reached when no child took the touch; start from here the same way.
            onInterceptTouchEvent(ev);
            // Returns true for a press in an edge zone so that later moves still reach this view;
            // any other touch is declined.
            return edge != 0;
        }
        // Clamped so that a finger pulled back past its start leaves the indicator hidden instead
        // of moving it further out.
        float distance = Math.max(0f, distance(ev));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveIndicator(Math.min(distance, triggerDistance));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeView(indicator);
                dragging = false;
                // A cancel never triggers, whatever the distance.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= triggerDistance) {
                    gestureListener.onEdgeTriggered(edge, indicator);
                } else {
                    gestureListener.onEdgeCancelled(edge, indicator);
                }
                // Cleared only after the callbacks, so they still receive the edge.
                edge = 0;
                break;
        }
        return true;
    }

    private int edgeAt(float x, float y) {
        if (gestureListener == null) {
            return 0;
        }
        // Left and right are checked first, so a press in a corner counts as a side edge; with
        // width 1080 and edgeSize 48, x 1050 gives EDGE_RIGHT.
        if (x < edgeSize) {
            return EDGE_LEFT;
        } else if (x > getWidth() - edgeSize) {
            return EDGE_RIGHT;
        } else if (y < edgeSize) {
            return EDGE_TOP;
        } else if (y > getHeight() - edgeSize) {
            return EDGE_BOTTOM;
        }
        return 0;
    }

    /**
     * How far the finger moved away from the edge the gesture started at.
     */
    private float distance(MotionEvent ev) {
        // Positive means inward: from a left-edge press at x 10, a move to x 130 gives 120. The
        // default branch serves the bottom edge.
        switch (edge) {
            case EDGE_LEFT:
                return ev.getX() - downX;
            case EDGE_RIGHT:
                return downX - ev.getX();
            case EDGE_TOP:
                return ev.getY() - downY;
            default:
                return downY - ev.getY();
        }
    }

    private void startDrag() {
        // The default icon is set before the listener is asked, so isEdgeEnabled can replace it.
        indicator.setImageResource(defaultIcon(edge));
        if (!gestureListener.isEdgeEnabled(edge, indicator)) {
            // Resetting edge stops further slop checks, so a declined gesture reaches the children
            // unchanged.
            edge = 0;
            return;
        }
        dragging = true;
        // Keeps ancestors, such as a scrolling parent, from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        gestureListener.onDirectionChanged(edge);
        LayoutParams params = new LayoutParams(indicatorSize, indicatorSize);
        params.gravity = (edge == EDGE_LEFT || edge == EDGE_RIGHT) ? Gravity.CENTER_VERTICAL
                : Gravity.CENTER_HORIZONTAL;
        addView(indicator, params);
        // Clears the offsets left by the previous drag, because the view is reused.
        indicator.setTranslationX(0);
        indicator.setTranslationY(0);
        moveIndicator(0);
    }

    /**
     * Places the indicator just outside its edge and slides it in by the given distance.
     */
    private void moveIndicator(float distance) {
        switch (edge) {
            case EDGE_LEFT:
                // At distance 0 the indicator sits just outside its edge; with indicatorSize 88
                // and triggerDistance 144, distance 72 puts it at x -16 on the left edge with
                // alpha 0.5.
                indicator.setTranslationX(distance - indicatorSize);
                break;
            case EDGE_RIGHT:
                indicator.setTranslationX(getWidth() - distance);
                break;
            case EDGE_TOP:
                indicator.setTranslationY(distance - indicatorSize);
                break;
            default:
                indicator.setTranslationY(getHeight() - distance);
                break;
        }
        // Alpha goes from 0 to 1 at the trigger distance and stays at 1, because moves are capped
        // at triggerDistance.
        indicator.setAlpha(distance / triggerDistance);
    }

    private static int defaultIcon(int edge) {
        switch (edge) {
            case EDGE_LEFT:
                return android.R.drawable.ic_media_previous;
            case EDGE_RIGHT:
                return android.R.drawable.ic_media_next;
            case EDGE_TOP:
                return android.R.drawable.arrow_up_float;
            default:
                return android.R.drawable.arrow_down_float;
        }
    }

    /**
     * When a drag starts, isEdgeEnabled is called first; if it returns true, onDirectionChanged
     * follows, and on release or cancel one of onEdgeTriggered or onEdgeCancelled is called.
     */
    public interface GestureListener {
        /**
         * A drag from the given edge has started.
         */
        void onDirectionChanged(int edge);

        /**
         * Whether a drag from this edge should be handled; the indicator may be restyled here.
         */
        boolean isEdgeEnabled(int edge, ImageView indicator);

        /**
         * Called on a release at or beyond the trigger distance, after the indicator has been
         * removed from the layout.
         */
        void onEdgeTriggered(int edge, ImageView indicator);

        /**
         * Called on a shorter release or on ACTION_CANCEL, also after the indicator has been
         * removed.
         */
        void onEdgeCancelled(int edge, ImageView indicator);
    }
}
