package com.norvanex.modulecommon;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of a dialog built from a layout: the subclass sets mContext, inflates rootView in onInit
 * and then calls buildDialog, which puts rootView in a window and shows it.
 */
public abstract class BaseDialog {
    protected Context mContext;
    protected ViewGroup rootView;
    private Dialog dialog;

    protected abstract void onInit();

    protected void buildDialog() {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Closes the dialog and lets go of its views and context. */
    public void destroy() {
        dismiss();
        dialog = null;
        rootView = null;
        mContext = null;
    }
}
