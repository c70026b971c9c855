package com.alipay.mobile.nebulacore.web;

import android.app.Activity;
import android.webkit.ValueCallback;

import com.alipay.mobile.nebula.webview.APFileChooserParams;

/**
 * Stand-in for mPaaS Nebula's MPH5OpenFileChooserProvider: an app-supplied file chooser that may
 * take over a page's file input.
 */
@SuppressWarnings("rawtypes")
public interface MPH5OpenFileChooserProvider {
    boolean needIntercept(Activity activity, ValueCallback callback, boolean multiple, APFileChooserParams params);

    void openFileChooser(Activity activity, ValueCallback callback, boolean multiple, APFileChooserParams params);
}
