package com.norvanex.moduletheme;

import android.content.Context;
import android.widget.BaseAdapter;

import com.example.moduledatabase.model.style.ThemeStyle;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduletheme.adapters.HomeIconAdapter;
import com.norvanex.moduletheme.adapters.LauncherGridAdapter;

import java.util.ArrayList;

/**
 * Picks the layouts that differ between the flat and the mimicry (neumorphic) theme.
 */
public class ThemeLayouts {
    private static final ThemeLayouts INSTANCE = new ThemeLayouts();

    public static ThemeLayouts getInstance() {
        return INSTANCE;
    }

    private boolean isMimicry() {
        return BaseApplication.getInstance().getThemeType() == ThemeStyle.NEWMIMICRY.getState();
    }

    /** The aggregated-search screen: tab row, subscription chips and the pages. */
    public int getSearchLayout() {
        return R.layout.layout_yjsearch;
    }

    /** One search result row: a card under the flat theme, a mimicry row otherwise. */
    public int getItemLayoutId() {
        return isMimicry() ? R.layout.item_yjsearch_mimicry : R.layout.item_yjsearch;
    }

    /** Columns of the home page's icon grid in portrait. */
    public int getNumColumns() {
        return 5;
    }

    /** Icons the home grid shows before the rest go to the "more" panel: four rows, one cell for "more". */
    public int getMaxIcons() {
        return getNumColumns() * 4 - 1;
    }

    /** The home page's icon grid. */
    public BaseAdapter createAdapter(Context context, ArrayList<LauncherIconBean> icons) {
        return new HomeIconAdapter(context, icons, R.layout.item_home_icon);
    }

    /** The tab panel; its MimicryLayouts are tinted only under the mimicry theme. */
    public int getTabPopupLayout() {
        return R.layout.layout_tab_popup;
    }

    /** A row of the tab panel. */
    public int getTabItemLayout() {
        return R.layout.item_tab_page;
    }

    /** The tile panel of the page-tools drawer. */
    public int getDrawerLayoutId() {
        return R.layout.layout_reside_simple;
    }

    /** A tile of the page-tools drawer; its MimicryLayout takes the theme's tile colour. */
    public int getMenuItemLayoutId() {
        return R.layout.item_reside_menu;
    }

    /** The "more" panel of launcher icons: a grid (id sc_app) on the theme background. */
    public int getGridLayoutId() {
        return R.layout.layout_more_grid;
    }

    /** Cells of the "more" panel; under the mimicry theme the icon sits in a MimicryLayout. */
    public BaseAdapter createGridAdapter(Context context, ArrayList<LauncherIconBean> icons) {
        return new LauncherGridAdapter(context, icons,
                isMimicry() ? R.layout.item_more_grid_mimicry : R.layout.item_more_grid);
    }
}
