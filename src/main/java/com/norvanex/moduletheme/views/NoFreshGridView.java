package com.norvanex.moduletheme.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The home page's icon grid. It does not scroll on its own: it is as tall as all its rows, and the
 * page around it scrolls.
 */
public class NoFreshGridView extends GridView {

    public NoFreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
