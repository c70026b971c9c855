package com.example.moduledatabase.beans.style;

/**
 * Bottom bar styles, stored as the same values as BottomStyle.
 */
public enum BarStyle {
    OLD(0),
    NEWMIMICRY(1);

    private final int state;

    BarStyle(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
