package com.norvanex.modulefunc.data.reside;

/**
 * One cell of the side-menu grid: an icon and its label.
 */
public class NavigateItem {
    private final int iconRes;
    private final String name;

    public NavigateItem(int iconRes, String name) {
        this.iconRes = iconRes;
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }
}
