/*
 * After the merge, shows a success toast and reloads the grid so the newly inserted bookmarks
 * appear.
 */
package com.norvanex.moduleuser.ui.activitys;

import com.norvanex.modulebase.file.ToastUtils;

class SyncDoneRunnable implements Runnable {
    final MergeLocalIconsRunnable merge;

    SyncDoneRunnable(MergeLocalIconsRunnable merge) {
        this.merge = merge;
    }

    @Override
    public void run() {
        ToastUtils.showShortMessage("下载配置到本地成功");
        merge.listener.tip.loader.activity.loadIcons();
    }
}
