package com.norvanex.modulebase.events;

/**
 * Swipe on the search results: direct 1 is up, 0 is down.
 */
public class YjsearchEvent {

    private final int direct;

    public YjsearchEvent(int direct) {
        this.direct = direct;
    }

    public int getDirect() {
        return direct;
    }
}
