package com.example.moduledatabase.config.ui;

/**
 * Layouts of the native home page. The state is the value stored as the home theme and the index
 * of the layout in the home theme pickers.
 */
public enum HomeStyle {
    OLD(0),
    NEWMIMICRY(1),
    QUARK(2),
    CHROME(3),
    VIA(4),
    EDG(5);

    private final int state;

    HomeStyle(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
