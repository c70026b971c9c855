package com.norvanex.modulebase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Thin horizontal progress bar, e.g. the download progress of a list row.
 */
public class HProgressBarLoading extends ProgressBar {

    public HProgressBarLoading(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /**
     * Shows the given progress (0..max) without animation.
     */
    public void setNormalProgress(int progress) {
        setProgress(progress);
    }
}
