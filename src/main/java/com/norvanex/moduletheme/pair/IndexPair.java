package com.norvanex.moduletheme.pair;

/**
 * Event of a tapped grid icon: the key is the action (0 tap, 1 long press), the value the
 * position of the icon.
 */
public class IndexPair {
    private final int key;
    private final int value;

    public IndexPair(int key, int value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
