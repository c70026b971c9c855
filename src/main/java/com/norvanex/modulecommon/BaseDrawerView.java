package com.norvanex.modulecommon;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.norvanex.modulecommon.callback.OnClearListener;

/**
 * A panel that rises from the bottom of the screen. The first show() calls init(), where the
 * subclass inflates mMDrawercontentView and calls initDrawer(); closing the panel tells the clear
 * listener.
 */
public abstract class BaseDrawerView {
    protected Context mContext;
    protected View mMDrawercontentView;
    private Dialog drawer;
    private OnClearListener clearListener;

    public abstract void init();

    protected void initDrawer() {
        drawer = new Dialog(mContext);
        drawer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        drawer.setContentView(mMDrawercontentView);
        Window window = drawer.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        drawer.setOnDismissListener(dialog -> {
            if (clearListener != null) {
                clearListener.onClear();
            }
        });
    }

    public void setOnClearListener(OnClearListener clearListener) {
        this.clearListener = clearListener;
    }

    public void show() {
        if (drawer == null) {
            init();
        }
        drawer.show();
    }

    public void dismiss() {
        if (drawer != null) {
            drawer.dismiss();
        }
    }

    /** Closes the panel and lets go of its views and context. */
    public void destory() {
        dismiss();
        drawer = null;
        mMDrawercontentView = null;
        mContext = null;
    }
}
