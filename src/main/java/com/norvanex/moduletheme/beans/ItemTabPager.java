package com.norvanex.moduletheme.beans;

import android.view.View;

/**
 * One tab of a pager: the page view and the title its tab shows.
 */
public class ItemTabPager {
    public View view;
    private final String title;

    public ItemTabPager(View view, String title) {
        this.view = view;
        this.title = title;
    }

    public View getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }
}
