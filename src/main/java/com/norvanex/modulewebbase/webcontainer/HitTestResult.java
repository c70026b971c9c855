package com.norvanex.modulewebbase.webcontainer;

/**
 * What lies under the last touch: the type uses the WebView.HitTestResult codes, the extra is the
 * link or image URL (may be null).
 */
public interface HitTestResult {

    int getType();

    String getExtra();
}
