/*
 * Forwards each download start to the DownloadCallback, adding the YjWebView as first argument and
 * passing the other five values unchanged and in order.
 */
package com.norvanex.modulewebuc.client;

import com.alipay.mobile.nebula.webview.APDownloadListener;
import com.norvanex.modulewebbase.DownloadCallback;

import custom.YjWebView;

public class DownloadBridge implements APDownloadListener {
    private DownloadCallback listener;
    private YjWebView webView;
    public DownloadBridge(YjWebView webView, DownloadCallback downloadListener) {
        this.webView = webView;
        this.listener = downloadListener;
    }
    @Override
    public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
        listener.onDownloadStart(webView,s,s1,s2,s3,l);
    }
}
