package com.norvanex.modulefunc.listeners;

/**
 * Told which adapter position was swiped away.
 */
public interface OnItemSwipeListener {
    void onItemSwiped(int position);
}
