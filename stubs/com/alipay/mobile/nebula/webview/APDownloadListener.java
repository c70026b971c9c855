package com.alipay.mobile.nebula.webview;

/**
 * Stand-in for mPaaS Nebula's APDownloadListener: told when a page starts a download.
 */
public interface APDownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
