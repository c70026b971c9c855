/*
 * Shows the fixed failure toast on the UI thread when the remote icon fetch fails.
 */
package com.norvanex.moduleuser.ui.activitys;

import com.norvanex.modulebase.file.ToastUtils;

class FailToastRunnable implements Runnable {
    final DataLoadCallback loader;

    FailToastRunnable(DataLoadCallback loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        ToastUtils.showShortMessage("fail");
    }
}
