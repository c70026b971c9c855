package com.norvanex.modulewebbase.webcontainer;

/**
 * Engine-neutral copy of a page's back/forward history.
 */
public interface BackForwardList {

    int getCurrentIndex();

    WebHistoryItem getCurrentItem();

    WebHistoryItem getItemAtIndex(int index);

    int getSize();
}
