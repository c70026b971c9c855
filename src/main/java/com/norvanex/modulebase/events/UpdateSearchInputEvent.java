package com.norvanex.modulebase.events;

/**
 * Puts name into the search screen's input box.
 */
public class UpdateSearchInputEvent {

    private String name;

    public UpdateSearchInputEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
