package com.norvanex.modulebase.views.pullListView;

import android.content.Context;
import android.widget.FrameLayout;

import com.norvanex.modulebase.R;

/**
 * Footer shown while a pull-up list loads its next page: a small spinner and a "Loading more" text.
 */
public class LoadMoreView extends FrameLayout {

    public LoadMoreView(Context context) {
        super(context);
        inflate(context, R.layout.pulm_load_more, this);
    }
}
