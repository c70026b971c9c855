package com.example.moduledatabase.model.style;

/**
 * App themes. The state is the value stored as the theme and its index in the theme pickers.
 */
public enum ThemeStyle {
    FLAT(0),
    NEWMIMICRY(1);

    private final int state;

    ThemeStyle(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
