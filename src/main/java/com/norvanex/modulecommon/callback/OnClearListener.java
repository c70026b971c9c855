package com.norvanex.modulecommon.callback;

/**
 * Told when a drawer panel closes, so it can drop what it gathered.
 */
public interface OnClearListener {
    void onClear();
}
