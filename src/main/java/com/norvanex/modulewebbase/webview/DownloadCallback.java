package com.norvanex.modulewebbase.webview;

/**
 * Told when a page of an InnerWebView starts a download.
 */
public abstract class DownloadCallback {

    public abstract void onDownloadStart(String url, String userAgent, String contentDisposition,
                                         String mimetype, long contentLength);

    /**
     * Same event with the disposition, MIME type and user agent in that order.
     */
    public void onDownload(String url, String contentDisposition, String mimetype, String userAgent,
                           long contentLength) {
        onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
    }
}
