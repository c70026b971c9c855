/*
 * Shows the merge prompt on the UI thread, with the number of remote icons missing locally
 * formatted into the yunduantip string as text, so a count of 3 is passed as the string 3. OK
 * leads to SyncOkListener and the merge, and cancel leads to SyncCancelListener and a plain
 * upload.
 */
package com.norvanex.moduleuser.ui.activitys;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.moduleuser.R;

class SyncTipRunnable implements Runnable {
    final DataLoadCallback loader;
    final int notHaveNum;

    SyncTipRunnable(DataLoadCallback loader, int notHaveNum) {
        this.loader = loader;
        this.notHaveNum = notHaveNum;
    }

    @Override
    public void run() {
        String m = String.format(loader.activity.context.getResources().getString(R.string.yunduantip), notHaveNum + "");
        MessageDialog.show((AppCompatActivity) loader.activity.context, loader.activity.context.getResources().getString(R.string.tip), m, loader.activity.context.getResources().getString(R.string.sure), loader.activity.context.getResources().getString(R.string.cancel))
                .setOnOkButtonClickListener(new SyncOkListener(this))
                .setOnCancelButtonClickListener(new SyncCancelListener(this));
    }
}
