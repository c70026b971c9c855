package com.uc.webview.export;

import android.net.Uri;

import java.util.Map;

/**
 * Stand-in for the UC web SDK's WebResourceRequest: the request a page makes, as the UC clients
 * see it. Built from Android's request, or from a bare URL and headers.
 */
public class WebResourceRequest {
    private final Uri url;
    private final boolean forMainFrame;
    private final boolean redirect;
    private final boolean gesture;
    private final String method;
    private final Map<String, String> headers;

    /** A GET request for a sub-resource, known only by its URL and headers. */
    public WebResourceRequest(String url, Map<String, String> headers) {
        this(Uri.parse(url), false, false, false, "GET", headers);
    }

    WebResourceRequest(android.webkit.WebResourceRequest request) {
        this(request.getUrl(), request.isForMainFrame(), request.isRedirect(), request.hasGesture(),
                request.getMethod(), request.getRequestHeaders());
    }

    private WebResourceRequest(Uri url, boolean forMainFrame, boolean redirect, boolean gesture,
                               String method, Map<String, String> headers) {
        this.url = url;
        this.forMainFrame = forMainFrame;
        this.redirect = redirect;
        this.gesture = gesture;
        this.method = method;
        this.headers = headers;
    }

    public Uri getUrl() {
        return url;
    }

    public boolean isForMainFrame() {
        return forMainFrame;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public boolean hasGesture() {
        return gesture;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getRequestHeaders() {
        return headers;
    }
}
