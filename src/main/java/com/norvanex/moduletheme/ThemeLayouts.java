package com.norvanex.moduletheme;

import com.example.moduledatabase.model.style.ThemeStyle;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

/**
 * Picks the layouts that differ between the flat and the mimicry (neumorphic) theme.
 */
public class ThemeLayouts {
    private static final ThemeLayouts INSTANCE = new ThemeLayouts();

    public static ThemeLayouts getInstance() {
        return INSTANCE;
    }

    private boolean isMimicry() {
        return BaseApplication.getInstance2().getThemeType() == ThemeStyle.NEWMIMICRY.getState();
    }

    /** The aggregated-search screen: tab row, subscription chips and the pages. */
    public int getSearchLayout() {
        return R.layout.layout_yjsearch;
    }

    /** One search result row: a card under the flat theme, a mimicry row otherwise. */
    public int getItemLayoutId() {
        return isMimicry() ? R.layout.item_yjsearch_mimicry : R.layout.item_yjsearch;
    }
}
