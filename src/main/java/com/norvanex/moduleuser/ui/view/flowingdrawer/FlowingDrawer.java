/*
 * Dims the content under the drawer's menu in step with the open ratio, through the hook the
 * parent drawer calls on each ratio change.
 */
package com.norvanex.moduleuser.ui.view.flowingdrawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The main screen's side drawer: the menu slides over the content, which is dimmed as it opens.
 */
public class FlowingDrawer extends ElasticDrawer {

    public FlowingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuBackground(int color) {
        View menu = getMenuView();
        if (menu != null) {
            menu.setBackgroundColor(color);
        }
    }

    @Override
    protected void onOpenRatioChanged(float ratio) {
        View content = getChildAt(0);
        if (content != null && content != getMenuView()) {
            // Black with alpha of ratio times 96, so 0.5 gives 48 out of 255; at 0 the foreground
            // is removed instead of being left fully clear.
            content.setForeground(ratio > 0f ? new ColorDrawable(Color.argb((int) (ratio * 96), 0, 0, 0)) : null);
        }
    }
}
