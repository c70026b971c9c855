package com.norvanex.modulewebbase.webcontainer;

import android.app.Activity;

import java.util.List;

/**
 * The browser's list of tabs and which one is current.
 */
public interface TabsManager {

    /**
     * Opens the first tab, restoring the last session when the settings ask for it. mcb gets the
     * tab that is shown.
     */
    void openStartTab(Activity activity, String url, WebContainer.FindListener mcb);

    /**
     * core is a CoreType state, or -1 for the default core. mcb gets the new tab.
     */
    WebContainer newTab(Activity activity, String url, int core, WebContainer.FindListener mcb);

    boolean closeTab(int position);

    WebContainer selectTab(int position);

    WebContainer getCurrentTab();

    int getCurrentIndex();

    WebContainer getTab(int position);

    int indexOf(WebContainer tab);

    List<WebContainer> getTabs();

    int size();

    /**
     * Index of the last tab.
     */
    int last();

    void setUserAgent(String uaSwitch);

    void freeMemory();

    void setListener(TabsListener listener);

    interface TabsListener {
        void onTabsChanged(int count);
    }
}
