package com.norvanex.modulebase.events;

/**
 * A setting changed; type tells which one.
 */
public class SettleChangeEvent {

    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
