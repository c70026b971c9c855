package com.norvanex.modulebase.events;

/**
 * One row of the search suggestions: a past search or suggestion text and its URL.
 */
public class HomeHistoryBean {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
