package com.norvanex.modulefunc.sniffresult;

/**
 * One tile of the page-tools drawer: its title, icon and the id the click handler dispatches on.
 */
public class MenuItemBean {
    private String title;
    private int icon;
    private final int id;

    public MenuItemBean(String title, int icon, int id) {
        this.title = title;
        this.icon = icon;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }
}
