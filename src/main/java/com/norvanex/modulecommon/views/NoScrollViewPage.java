/*
 * Swipe paging is allowed unless setNoScroll(true) has been called; the flag is read again on
 * every touch event.
 */
package com.norvanex.modulecommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages can be switched off from swiping; setCurrentItem still changes them.
 */
public class NoScrollViewPage extends ViewPager {
    private boolean noScroll;

    public NoScrollViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When noScroll is set, returning false on both touch paths leaves the touches to the
        // children and stops the pager from ever starting a drag.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
