package com.norvanex.modulebase.beans;

/**
 * An entry of a popup menu: id handed back on click, title and an optional icon URL.
 */
public class MenuItem {

    private int id;
    private String title;
    private String icon;

    public MenuItem() {
    }

    public MenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
