package com.norvanex.modulecommon;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * The side menu: mMDrawercontentView, set by the subclass, slides in from the start edge and
 * covers four fifths of the screen width. show() may come before setupDrawer(); the menu then
 * opens as soon as it is set up.
 */
public class BaseResideUtil {
    protected Context mContext;
    protected View mMDrawercontentView;
    private Dialog drawer;
    private boolean open;

    public void setupDrawer() {
        drawer = new Dialog(mContext);
        drawer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        drawer.setContentView(mMDrawercontentView);
        Window window = drawer.getWindow();
        window.setGravity(Gravity.START);
        window.setLayout(mContext.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.MATCH_PARENT);
        drawer.setOnDismissListener(dialog -> open = false);
        if (open) {
            drawer.show();
        }
    }

    public void show() {
        open = true;
        if (drawer != null) {
            drawer.show();
        }
    }

    public void dismiss() {
        open = false;
        if (drawer != null) {
            drawer.dismiss();
        }
    }
}
