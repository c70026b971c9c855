package com.norvanex.modulewebbase.webview;

import android.graphics.Bitmap;

import com.norvanex.modulewebbase.webcontainer.RequestData;
import com.norvanex.modulewebbase.webcontainer.WebResponseData;

/**
 * Engine-neutral web view client of an InnerWebView. By default the engine's own decision is kept
 * and nothing is intercepted.
 */
public class WebViewClientCallback {

    public void onPageStarted(InnerWebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(InnerWebView view, String url) {
    }

    /**
     * origin is the engine's default decision. Unless overridden, shouldOverride decides.
     */
    public boolean shouldOverrideUrlLoading(InnerWebView view, RequestData request, boolean origin) {
        return shouldOverride(view, request, origin);
    }

    public boolean shouldOverride(InnerWebView view, RequestData request, boolean origin) {
        return origin;
    }

    /**
     * A null result lets the engine load the resource itself. Unless overridden, shouldIntercept
     * decides.
     */
    public WebResponseData shouldInterceptRequest(InnerWebView view, RequestData request) {
        return shouldIntercept(view, request);
    }

    public WebResponseData shouldIntercept(InnerWebView view, RequestData request) {
        return null;
    }
}
