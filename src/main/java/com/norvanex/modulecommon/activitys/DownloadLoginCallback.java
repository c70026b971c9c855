/*
 * Intercepts WebView downloads started by a program page. Instead of downloading at once, it shows
 * a tip dialog asking the user to log in. The download details go to DownloadLoginOkListener,
 * which acts only if the user presses OK.
 */
package com.norvanex.modulecommon.activitys;

import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulecommon.R;
import com.norvanex.modulewebbase.webview.DownloadCallback;

/**
 * Download callback for programs that show a login dialog before downloading.
 */
class DownloadLoginCallback extends DownloadCallback {
    final ProgramWebViewReady webViewReady;

    DownloadLoginCallback(ProgramWebViewReady webViewReady) {
        this.webViewReady = webViewReady;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        // The dialog is shown on the hosting activity, and cancel is handled by
        // DownloadLoginCancelListener. userAgent and contentLength are not passed to either
        // listener.
        MessageDialog.show(webViewReady.launcher.app, webViewReady.launcher.app.getResources().getString(R.string.tip),
                webViewReady.launcher.app.getString(R.string.web_request_login))
                .setOnOkButtonClickListener(new DownloadLoginOkListener(this, url, contentDisposition, mimetype))
                .setCancelButton(R.string.cancel)
                .setOnCancelButtonClickListener(new DownloadLoginCancelListener(this));
    }
}
