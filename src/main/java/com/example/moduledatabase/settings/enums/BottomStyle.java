package com.example.moduledatabase.settings.enums;

/**
 * Styles of the bottom toolbar. The state is the value stored as the bottom theme and the row of
 * the style in the bottom bar picker.
 */
public enum BottomStyle {
    OLD(0),
    NEWMIMICRY(1),
    LINE(2),
    DINARY(3);

    private final int state;

    BottomStyle(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
