package com.norvanex.modulewebsys.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * System WebView whose right edge works as a fast-scroll track on long pages: a drag that starts
 * there moves the page to the same fraction of its height.
 */
public class FastScrollWebView extends WebView {
    private final int trackWidth;
    private boolean dragging;

    public FastScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackWidth = (int) (24 * getResources().getDisplayMetrics().density);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Only pages longer than three screens get the track.
            dragging = event.getX() >= getWidth() - trackWidth
                    && computeVerticalScrollRange() > 3 * getHeight();
        }
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        } else {
            float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
            scrollTo(getScrollX(), (int) (range * fraction));
        }
        return true;
    }
}
