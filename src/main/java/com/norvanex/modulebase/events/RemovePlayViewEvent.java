package com.norvanex.modulebase.events;

/**
 * Asks the page players to remove their play view; notshow also disables it for the page.
 */
public class RemovePlayViewEvent {

    private final boolean notshow;

    public RemovePlayViewEvent(boolean notshow) {
        this.notshow = notshow;
    }

    public boolean getNotshow() {
        return notshow;
    }
}
