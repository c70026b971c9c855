package com.norvanex.modulewebbase.webcontainer;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.norvanex.modulewebbase.webview.InnerWebView;

/**
 * Implemented by an activity that can pick files for a page's file input.
 */
public interface WebCallback {

    /**
     * callback gets the chosen files, or null when the user cancels.
     */
    void showFileChooser(InnerWebView webView, ValueCallback<Uri[]> callback);
}
