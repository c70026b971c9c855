/*
 * Immutable once built; true means landscape, false any other orientation.
 */
package com.norvanex.modulebase.events;

/**
 * Posted when the screen orientation changes.
 */
public class MConfigurationChanged {

    private final boolean landscape;

    public MConfigurationChanged(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isLandscape() {
        return landscape;
    }
}
