package com.norvanex.modulecolorful.MainCtrolView.ball;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norvanex.modulecolorful.R;

/**
 * Frame for the floating ball: holds one FloatView (id floatView) that fills it.
 */
public class WrapFloatView extends FrameLayout {

    public WrapFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FloatView floatView = new FloatView(context, null);
        floatView.setId(R.id.floatView);
        addView(floatView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
