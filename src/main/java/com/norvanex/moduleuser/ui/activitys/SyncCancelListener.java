/*
 * Cancel button of the merge prompt: the remote-only icons are left out and the bookmark list held
 * by the callback is uploaded unchanged through uploadIcons.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

class SyncCancelListener implements OnDialogButtonClickListener {
    final SyncTipRunnable tip;

    SyncCancelListener(SyncTipRunnable tip) {
        this.tip = tip;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        DataLoadCallback loader = tip.loader;
        loader.activity.uploadIcons(loader.stockLuncher, loader.userInfo);
        return false;
    }
}
