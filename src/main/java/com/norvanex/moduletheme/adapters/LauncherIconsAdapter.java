/*
 * Base for grid adapters that share one list of launcher icons: it answers count, item and id from
 * that list, and subclasses add getView using context and itemLayout.
 */
package com.norvanex.moduletheme.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.example.moduledatabase.sql.model.LauncherIconBean;

import java.util.ArrayList;

/**
 * The launcher icons a grid shows, each cell inflated from itemLayout.
 */
public abstract class LauncherIconsAdapter extends BaseAdapter {
    protected final Context context;
    protected final ArrayList<LauncherIconBean> icons;
    protected final int itemLayout;

    protected LauncherIconsAdapter(Context context, ArrayList<LauncherIconBean> icons, int itemLayout) {
        this.context = context;
        this.icons = icons;
        this.itemLayout = itemLayout;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an icon's id changes when the list is reordered.
        return position;
    }
}
