package com.norvanex.modulewebbase.webcontainer;

/**
 * Told the new scroll offsets of a page.
 */
public interface ScrollChangedCallback {

    void onScroll(int x, int y);
}
