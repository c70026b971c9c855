/*
 * OK button of the merge prompt: the merge writes to the database, so it is handed to a
 * GeekThreadPools thread instead of running inside the click.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.view.View;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

class SyncOkListener implements OnDialogButtonClickListener {
    final SyncTipRunnable tip;

    SyncOkListener(SyncTipRunnable tip) {
        this.tip = tip;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        GeekThreadPools.executeWithGeekThreadPool(new MergeLocalIconsRunnable(this));
        return false;
    }
}
