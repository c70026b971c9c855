package com.example.modulewebExposed.beans;

/**
 * One tab of the saved session; stored as JSON under "destoryurlv2".
 */
public class UrlBean {
    private String url;
    private String title;

    public UrlBean(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
