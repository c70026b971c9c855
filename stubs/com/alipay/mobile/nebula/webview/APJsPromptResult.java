package com.alipay.mobile.nebula.webview;

/**
 * Stand-in for mPaaS Nebula's APJsPromptResult: the answer to a page's prompt dialog.
 */
public interface APJsPromptResult {
    void confirm(String result);

    void cancel();
}
