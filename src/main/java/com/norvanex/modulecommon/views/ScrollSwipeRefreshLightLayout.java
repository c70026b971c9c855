package com.norvanex.modulecommon.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around the pages of a light app. The pull starts only while the web page on
 * screen is scrolled to its top; pages off screen are not asked.
 */
public class ScrollSwipeRefreshLightLayout extends SwipeRefreshLayout {
    private final Rect visible = new Rect();

    public ScrollSwipeRefreshLightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        return pageScrolled(this);
    }

    private boolean pageScrolled(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (!child.getGlobalVisibleRect(visible)) {
                continue;
            }
            if (child instanceof WebView ? child.canScrollVertically(-1)
                    : child instanceof ViewGroup && pageScrolled((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }
}
