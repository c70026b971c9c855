package com.alipay.mobile.nebula.webview;

/**
 * Stand-in for mPaaS Nebula's APWebViewClient, the page-loading client of an APWebView. Callers
 * only pass null, to detach the client.
 */
public interface APWebViewClient {
}
