/*
 * Handles OK in the download login dialog. It guesses a file name from the URL, content
 * disposition and MIME type, puts that name and the URL into a DownloadEvent and posts it on the
 * default EventBus. It then opens the main screen through ActivityLauncher.
 */
package com.norvanex.modulecommon.activitys;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulebase.events.DownloadEvent;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.FileUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback for OK action in login dialog.
 */
class DownloadLoginOkListener implements OnDialogButtonClickListener {
    final DownloadLoginCallback downloadLoginCallback;
    final String url;
    final String contentDisposition;
    final String mimetype;

    DownloadLoginOkListener(DownloadLoginCallback downloadLoginCallback, String url, String contentDisposition, String mimetype) {
        this.downloadLoginCallback = downloadLoginCallback;
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.mimetype = mimetype;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        // Any exception from guessing the name or posting the event is printed and swallowed, so
        // the main screen still opens afterwards.
        try {
            DownloadEvent downloadEvent = new DownloadEvent();
            String filename = FileUtils.guessFileName(url, contentDisposition, mimetype);
            downloadEvent.setName(filename);
            downloadEvent.setUrl(url);
            EventBus.getDefault().post(downloadEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityLauncher.openMain(downloadLoginCallback.webViewReady.launcher.app.activityContext, "");
        return false;
    }
}
