package com.alipay.mobile.nebula.webview;

/**
 * Stand-in for mPaaS Nebula's H5ScrollChangedCallback: told when an APWebView scrolls.
 */
public interface H5ScrollChangedCallback {
    void onScroll(int l, int t);
}
