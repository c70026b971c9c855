package com.alipay.mobile.nebula.webview;

/**
 * Stand-in for mPaaS Nebula's APJsResult: the answer to a page's alert or confirm dialog.
 */
public interface APJsResult {
    void confirm();

    void cancel();
}
