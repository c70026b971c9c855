package com.alipay.mobile.nebula.webview;

/**
 * Stand-in for mPaaS Nebula's APWebSettings: the settings of an APWebView.
 */
public interface APWebSettings {
    void setLoadsImagesAutomatically(boolean load);

    String getUserAgentString();
}
