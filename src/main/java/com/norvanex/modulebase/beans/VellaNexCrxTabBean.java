/*
 * Holds one tab's state, filled one field at a time through setters. The class has no getters, so
 * its values leave it only through its fields, whose names mirror the chrome.tabs.Tab property
 * names.
 */
package com.norvanex.modulebase.beans;

/**
 * A tab as the extension API (chrome.tabs.Tab) describes it, sent to extensions as JSON.
 */
public class VellaNexCrxTabBean {

    /**
     * Primitive fields start at 0 or false rather than null, so a bean whose setters were never
     * called still carries every number and flag.
     */
    private int id;
    private int index;
    private int windowId;
    private int groupId;
    private int height;
    /**
     * url is the only reference field here and stays null until setUrl is called.
     */
    private String url;
    /**
     * A tab never passed to setActive(true) counts as inactive.
     */
    private boolean active;
    private boolean selected;
    private boolean pinned;
    private boolean audible;
    private boolean autoDiscardable;

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setWindowId(int windowId) {
        this.windowId = windowId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setAudible(boolean audible) {
        this.audible = audible;
    }

    public void setAutoDiscardable(boolean autoDiscardable) {
        this.autoDiscardable = autoDiscardable;
    }
}
