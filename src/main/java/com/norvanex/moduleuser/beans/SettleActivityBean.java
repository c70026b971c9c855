package com.norvanex.moduleuser.beans;

import com.norvanex.moduleuser.adapter.SettleAdapter;

/**
 * One row of a settings list: type is the row's id that click handlers switch on (-1 for section
 * headers), mode how the row is drawn, value the text shown at the right, or for a switch "0" when
 * it is on and "1" when it is off.
 */
public class SettleActivityBean {
    private final int type;
    private final String title;
    private final SettleAdapter.ItemType mode;
    private final String value;

    public SettleActivityBean(int type, String title, SettleAdapter.ItemType mode, String value) {
        this.type = type;
        this.title = title;
        this.mode = mode;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    /** Same as getType. */
    public int getId() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public SettleAdapter.ItemType getMode() {
        return mode;
    }

    public String getValue() {
        return value;
    }
}
