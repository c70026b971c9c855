/*
 * Interface for being told that a web container starts a download, with its URL, user agent and
 * file details.
 */
package com.norvanex.modulewebbase;

import com.norvanex.modulewebbase.webcontainer.WebContainer;

/**
 * 下载回调
 */

public interface DownloadCallback {

    void onDownloadStart(WebContainer webview, String url, String userAgent, String contentDisposition,
                         String mimetype, long contentLength);

}
