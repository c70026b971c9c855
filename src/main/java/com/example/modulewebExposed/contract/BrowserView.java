package com.example.modulewebExposed.contract;

import com.norvanex.modulewebbase.webcontainer.WebContainer;

/**
 * The browser screen as TabController drives it; implemented by the main activity.
 */
public interface BrowserView {

    void updateCount(int count);

    void updateSelection(int index);

    void onTabsChanged();

    void onTabCreated();

    /**
     * Shows the given tab's view in the content area.
     */
    void showTabView(WebContainer tab);

    void removeTabView(int index);

    void clearView();

    void hideContent();

    /**
     * No tab is left.
     */
    void showEmpty();

    void showHome();

    void showUrl(String url, boolean force);

    void updateTitle(String title, String url);

    /**
     * The address the bar shows while the aggregated search (yjsearch://) is open.
     */
    void setGatewayUrl(String url);

    /**
     * Called before a URL starts loading in the current tab.
     */
    void beforeLoad();

    /**
     * True when the screen itself handles the URL (an app scheme), so no page is loaded.
     */
    boolean shouldOverrideUrl(String url);

    /**
     * Handles a "yjshare:" link.
     */
    void openShare(String shareUrl);

    int getStatusBarHeight();
}
