package com.norvanex.modulebase.events;

/**
 * Sticky event carrying the URL the search screen opens with.
 */
public class SearchActivityEvent {

    private final String url;

    public SearchActivityEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
