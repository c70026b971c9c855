package com.norvanex.modulebase.events;

/**
 * Carries the file path of a newly picked icon image. a() is the same as getPath().
 */
public class IconUpdateEvent {

    private String path;

    public String getPath() {
        return path;
    }

    public String a() {
        return path;
    }

    public void b(String path) {
        this.path = path;
    }
}
