package com.norvanex.modulebase.events;

/**
 * Carries the file path of a newly picked icon image.
 */
public class IconUpdateEvent {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
