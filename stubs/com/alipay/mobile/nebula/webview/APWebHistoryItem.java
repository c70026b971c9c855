package com.alipay.mobile.nebula.webview;

import android.graphics.Bitmap;

/**
 * Stand-in for mPaaS Nebula's APWebHistoryItem: one entry of an APWebView's history.
 */
public interface APWebHistoryItem {
    String getUrl();

    String getOriginalUrl();

    String getTitle();

    Bitmap getFavicon();
}
