/*
 * For video entries in a bulk download, starts a download into the task's folder on the UI thread,
 * using the entry's stored file name, an empty MIME type and a size of 0.
 */
package com.norvanex.modulefunc.sniffresult;

import com.norvanex.modulewebbase.webcontainer.BrowserHost;

class FallbackRunnable implements Runnable {
    final VideoProbeTask task;

    FallbackRunnable(VideoProbeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ((BrowserHost) task.owner.activity).startDownloadToFolder(task.path, task.videoInfo.getUrl(), "",
                "filename=" + task.videoInfo.getFileName(), "", 0L, "");
    }
}
