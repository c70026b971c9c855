package com.uc.webview.export;

import java.io.InputStream;

/**
 * Stand-in for the UC web SDK's WebResourceResponse: a response a UC client hands back instead of
 * the network's, or the error response the core reports.
 */
public class WebResourceResponse {
    private final String mimeType;
    private final String encoding;
    private final InputStream data;
    private String reasonPhrase;
    private int statusCode = 200;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    WebResourceResponse(android.webkit.WebResourceResponse response) {
        this(response.getMimeType(), response.getEncoding(), response.getData());
        reasonPhrase = response.getReasonPhrase();
        statusCode = response.getStatusCode();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    android.webkit.WebResourceResponse toCore() {
        return new android.webkit.WebResourceResponse(mimeType, encoding, data);
    }
}
