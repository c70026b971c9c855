package com.norvanex.modulefunc.sniffresult;

/**
 * One icon of the sniffed-video panel's action row. The type code picks the action; only the icon
 * is shown, the title names it.
 */
class SniffMenuItem {
    private final String title;
    private int iconRes;
    private final int type;

    SniffMenuItem(String title, int iconRes, int type) {
        this.title = title;
        this.iconRes = iconRes;
        this.type = type;
    }

    int getIconRes() {
        return iconRes;
    }

    void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    int getType() {
        return type;
    }
}
