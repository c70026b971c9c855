/*
 * A ProgressBar that refuses to become visible while the preference "botmpro" is false, which
 * defaults to true when unset. Every constructor runs init, so SharedPrefs is prepared before
 * setVisibility reads it.
 */
package com.norvanex.moduleplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.example.moduledatabase.prefs.SharedPrefs;

public class BottomProgressBar extends ProgressBar {
    private boolean mBotmpro;
    public BottomProgressBar(Context context) {
        super(context);
        init(context);
    }

    public BottomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BottomProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        SharedPrefs.init(context);
    }

    @Override
    public void setVisibility(int v) {
        // Stays hidden while the bottom progress bar is switched off in the settings
        mBotmpro = SharedPrefs.getBoolean("botmpro",true);
        // Only requests to show are dropped, and INVISIBLE and GONE always go through. The
        // preference is read again on each call, so a change applies from the next call.
        if(v==VISIBLE&&!mBotmpro){
            return;
        }
        super.setVisibility(v);
    }
}
