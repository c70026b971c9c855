/*
 * Holds an intercepted response whose MIME type, encoding and body stream are fixed at
 * construction, while the headers stay optional and can be set afterwards. Each engine reads these
 * four values back when it builds its own response.
 */
package com.norvanex.modulewebbase.webcontainer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Engine-neutral response returned from a request interception; each engine turns it into its
 * own WebResourceResponse.
 */
public class WebResponseData {
    private final String mimeType;
    private final String encoding;
    private final InputStream data;
    /**
     * Null until setResponseHeaders is called; it is the only field that can change after
     * construction.
     */
    private Map<String, String> responseHeaders;

    public WebResponseData(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    /**
     * An empty response, which blocks the request.
     */
    public static WebResponseData blockedResponse() {
        // Each call builds a new zero-length stream, so two blocked requests never share one
        // stream object.
        return new WebResponseData("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getData() {
        return data;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
