package com.example.moduledatabase.beans.style;

/**
 * UI styles, stored as the same values as the app theme (ThemeStyle).
 */
public enum UiStyle {
    FLAT(0),
    NEWMIMICRY(1);

    private final int state;

    UiStyle(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
