package com.example.modulewebExposed.beans;

/**
 * A cross-origin request of a user script (GM_xmlhttpRequest), kept while the user is asked.
 */
public class XmlHttpBean {
    private final String key;
    private final String method;
    private final String url;
    private final String data;
    private final String headers;
    /** The script's request id, handed back with the response. */
    private final String number;

    public XmlHttpBean(String key, String method, String url, String data, String headers, String number) {
        this.key = key;
        this.method = method;
        this.url = url;
        this.data = data;
        this.headers = headers;
        this.number = number;
    }

    public String getKey() {
        return key;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }

    public String getHeaders() {
        return headers;
    }

    public String getNumber() {
        return number;
    }
}
