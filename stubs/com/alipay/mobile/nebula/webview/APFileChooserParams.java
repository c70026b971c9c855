package com.alipay.mobile.nebula.webview;

/**
 * Stand-in for mPaaS Nebula's APFileChooserParams: what a page's file input asks for.
 */
public interface APFileChooserParams {
    boolean isCaptureEnabled();

    String[] getAcceptTypes();
}
