package com.alipay.mobile.nebula.webview;

/**
 * Stand-in for mPaaS Nebula's APWebBackForwardList: an APWebView's history.
 */
public interface APWebBackForwardList {
    int getCurrentIndex();

    APWebHistoryItem getCurrentItem();

    APWebHistoryItem getItemAtIndex(int index);

    int getSize();
}
