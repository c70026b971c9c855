package com.norvanex.modulefunc.search;

import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

/**
 * Colours of the drawer tiles for the current look (dark or light).
 */
public class ThemeColors {

    public static int getInnerColor() {
        BaseApplication app = BaseApplication.getInstance();
        return app.getResources().getColor(app.isNightMode() ? R.color.nightgray : R.color.daygray);
    }

    public static int getTextColor() {
        return BaseApplication.getInstance().isNightMode() ? 0xFFFFFFFF : 0xFF333333;
    }
}
