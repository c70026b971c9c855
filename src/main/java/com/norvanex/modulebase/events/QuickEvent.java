package com.norvanex.modulebase.events;

/**
 * Asks the home screen to close a quick panel; type names the source (10 menus, 12 bookmarks).
 */
public class QuickEvent {

    private final int type;

    public QuickEvent(int type) {
        this.type = type;
    }
}
