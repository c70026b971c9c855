/*
 * Runs on the UI thread after a non-video entry has been probed. It starts a download into the
 * task's folder with the MIME type and byte size from the HEAD probe, and a file name guessed from
 * the entry's address, which the probe has already replaced with the final one.
 */
package com.norvanex.modulefunc.sniffresult;

import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;

class SizeReadyRunnable implements Runnable {
    final VideoProbeTask task;
    final String finalType;
    final long size;

    SizeReadyRunnable(VideoProbeTask task, String finalType, long size) {
        this.task = task;
        this.finalType = finalType;
        this.size = size;
    }

    @Override
    public void run() {
        ((BrowserHost) task.owner.activity).startDownloadToFolder(task.path, task.videoInfo.getUrl(), "",
                "filename=" + FileUtils.guessFileName(task.videoInfo.getUrl(), "", ""), finalType, size, "");
    }
}
