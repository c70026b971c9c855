package com.norvanex.modulebase.events;

/**
 * Sticky event carrying the URL for the VIP code screen.
 */
public class SearchVipEvent {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
