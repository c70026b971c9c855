package com.norvanex.modulefunc.grid.item;

import com.norvanex.modulefunc.data.reside.NavigateItem;

/**
 * A navigation-grid cell of the classic drawer with the id its click handler dispatches on.
 */
public class ResideGridItem extends NavigateItem {
    private final int id;

    public ResideGridItem(int icon, String title, int id) {
        super(icon, title);
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
