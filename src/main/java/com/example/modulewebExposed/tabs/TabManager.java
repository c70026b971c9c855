package com.example.modulewebExposed.tabs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.example.moduledatabase.prefs.SettingsStore;
import com.example.modulewebExposed.beans.UrlBean;
import com.example.modulewebExposed.jsbridge.WebViewPool;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulewebbase.webcontainer.TabsManager;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import custom.YjWebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The model representing the tabs in the browser.
 */
public class TabManager implements TabsManager {

    private static final String TAG = TabManager.class.getSimpleName();

    private boolean restoreDone = false;

    public List<WebContainer> tabs = new ArrayList<>(1);

    public WebContainer currentTab;


    /**
     * This listener notifies another class when particular changes happen to
     * the list of tabs.
     */
    private TabsListener listener;


    /**
     * Tabs whose settings are still null are skipped and keep their old user agent.
     */
    @Override
    public void setUserAgent(String uaswitch) {
        for (WebContainer webitem : tabs) {
            if (webitem.getSettings() != null)
                webitem.getSettings()
                        .setUserAgentString(uaswitch);
        }
    }

    /**
     * Applies the "newpage" preference (default false) to every tab that already has settings.
     */
    public void updateMultiWindowSetting() {
        for (WebContainer webitem : tabs) {
            if (webitem.getSettings() != null)
                webitem.getSettings()
                        .setSupportMultipleWindows(SettingsStore.getBoolean("newpage", false));
        }
    }


    /**
     * Returns the list of model tabs.
     *
     * @return list of model tabs.
     */
    @Override
    public List<WebContainer> getTabs() {
        return tabs;
    }

    /**
     * @param list the listener the class wants to listen to for changes in
     *             state.
     */
    @Override
    public void setListener(TabsListener list) {
        listener = list;
    }


    /**
     * @return the current tab count.
     */
    @Override
    public synchronized int size() {
        return tabs.size();
    }

    /**
     * @return the last tab index, size - 1.
     */
    @Override
    public synchronized int last() {
        return tabs.size() - 1;
    }


    /**
     * Returns the last tab in the list, or null if there are no items.
     *
     * @return the last tab.
     */
    public synchronized WebContainer getLastTab() {
        // last() is -1 for an empty list, so this returns null instead of throwing.
        if (last() < 0) {
            return null;
        }
        return tabs.get(last());
    }


    /**
     * Crates a new tab at a particular index. Will not switch to the tab.
     *
     * @param activity the activity
     * @param url      the URL to initialize the tab with, pass null to leave the tab empty.
     * @param index    the position in the list to add the tab.
     * @param coreType the core to use, -1 for the default one
     * @return returns the created WebContainer.
     */
    public synchronized YjWebView newTabAt(final Activity activity, String url,
                                           int coreType, int index) {
        Log.d(TAG, "New tab");

        YjWebView tab;

        if (coreType != -1)
            tab = WebViewPool.getInstance(activity).obtainWebView(coreType);
        else
            tab = WebViewPool.getInstance(activity).obtainDefaultWebView();

        // index must be 0..size() or ArrayList.add throws. Listeners get the new count before the
        // URL starts loading, and the current tab is not changed.
        tabs.add(index, tab);
        if (listener != null) {
            listener.onTabsChanged(size());
        }

        if (!TextUtils.isEmpty(url)) {
            tab.addWeb(url);
        }

        return tab;
    }


    /**
     * @param position the position to delete the LightningView at.
     */
    private synchronized void removeTab(int position) {
        // A position at or past the end is ignored.
        if (position >= tabs.size()) {
            return;
        }
        WebContainer tab = tabs.remove(position);
        // Only the removed tab is unset as current; closeTab has already picked a neighbour when
        // the closed tab was current.
        if (currentTab == tab) {
            currentTab = null;
        }
        tab.destroy();
    }

    /**
     * Deletes the WebContainer at the passed in position.
     *
     * @param position of the WebContainer to delete.
     * @return true if the current tab changed, false if it remained the same.
     */
    @Override
    public synchronized boolean closeTab(int position) {
        Log.d(TAG, "Delete tab: " + position);
        WebContainer currentTab = getCurrentTab();
        int startIndex = getTabIndex(currentTab);
        // Closing the current tab first selects the next tab, or the previous one if it was last.
        // Closing the only tab leaves none current. Example: three tabs with index 0 current;
        // closing 0 selects index 1, which becomes index 0 after removal.
        if (startIndex == position) {
            if (size() == 1) {
                this.currentTab = null;
            } else if (startIndex < size() - 1) {
                selectTab(startIndex + 1);
            } else {
                selectTab(startIndex - 1);
            }
        }
        removeTab(position);
        if (listener != null) {
            listener.onTabsChanged(size());
        }

        // Return true if the current tab has changed
        return startIndex == position;
    }

    /**
     * 关闭所有当前页
     */
    public synchronized void closeAllTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).destroy();
        }
        tabs.clear();
        currentTab = null;
        if (listener != null) {
            listener.onTabsChanged(1);
        }
    }

    /**
     * @param tab the LightningView to find the position of.
     * @return the position of the passed in LightningView, -1 if not in list.
     */
    public synchronized int getTabIndex(WebContainer tab) {
        return tabs.indexOf(tab);
    }


    public void saveTabs() {
        // Only ignore mode 0 saves. Any other mode erases the saved list.
        if (BaseApplication.getInstance().getIgnoreMode() == 0) {
            ArrayList<UrlBean> restores = new ArrayList();
            for (int i = 0; i < tabs.size(); i++) {
                // A tab whose child is neither a web page nor a yjsearch view is not saved; a tab
                // still waiting for its delayed load is (getCurrentChild is never null).
                if (TextUtils.isEmpty(tabs.get(i).getDalyLoad()) && !tabs.get(i).checkIsWeb() && !tabs.get(i).checkIsYJsearch()) {
                    continue;
                }
                // A tab that has not loaded yet keeps its delayed-load URL and title (its getUrl is
                // the home page's address).
                String url = tabs.get(i).getDalyLoad();
                String title = tabs.get(i).getDalyLoadTitle();
                if (TextUtils.isEmpty(url)) {
                    url = tabs.get(i).getUrl();
                    title = tabs.get(i).getTitle();
                }
                if (TextUtils.isEmpty(url) || (!url.startsWith("http") && !url.startsWith("yjsearch://")) ||
                        TextUtils.isEmpty(title))
                    continue;
                UrlBean urlBean = new UrlBean(url, title);
                restores.add(urlBean);
            }
            GeekThreadPools
                    .executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An empty list writes "" so RestoreCheckTask finds nothing to
                                // offer.
                                if (restores.size() > 0) {
                                    String destoryurl = new Gson()
                                            .toJson(restores);
                                    SettingsStore.putString("destoryurlv2", destoryurl);
                                } else
                                    SettingsStore.putString("destoryurlv2", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            SettingsStore.putString("destoryurlv2", "");
        }
    }

    public void onCleared() {
    }

    public synchronized WebContainer getSelectedTab() {
        if (currentTab == null) {
            return null;
        }
        return currentTab;
    }


    @Override
    public synchronized WebContainer selectTab(int position) {
        Log.d(TAG, "switch to tab: " + position);

        // Out-of-range positions return null and leave the current tab unchanged.
        if (position < 0 || position >= tabs.size()) {
            Log.e(TAG, "Returning a null LightningView requested for position: " + position);
            return null;
        }
        WebContainer tab = tabs.get(position);
        if (tab != null) {
            currentTab = tab;
        }

        return tab;
    }


    @Override
    public synchronized WebContainer getCurrentTab() {
        return currentTab;
    }

    @Override
    public synchronized int getCurrentIndex() {
        // -1 when no tab is current.
        return tabs.indexOf(currentTab);
    }

    @Override
    public synchronized int indexOf(WebContainer tab) {
        return tabs.indexOf(tab);
    }

    @Override
    public synchronized WebContainer getTab(int position) {
        if (0 <= position && position < tabs.size()) {
            return tabs.get(position);
        }
        return null;
    }

    @Override
    public synchronized void freeMemory() {
        for (WebContainer tab : tabs) {
            tab.freeMemory();
        }
    }

    public synchronized void onNetworkChanged(boolean isOnline) {
        for (WebContainer tab : tabs) {
        }
    }

    /**
     * Also resets currentTab and restoreDone, so callers start from an empty model.
     */
    public synchronized void clearTabs() {
        for (WebContainer tab : tabs) {
            tab.destroy();
        }
        tabs.clear();
        restoreDone = false;
        currentTab = null;
    }

    final void restoreTabs(String restoreurl, WebContainer.FindListener mcb, Activity act) {
        GeekThreadPools.executeWithGeekThreadPool(
                new RestoreUrlsTask(this, restoreurl, act, mcb));
    }

    @Override
    public synchronized void openStartTab(Activity activity, String url, WebContainer.FindListener mcb) {
        // Existing tabs are destroyed before the start tab is added.
        clearTabs();
        Log.d(TAG, "URL from intent: " + url);

        currentTab = null;

        // With a URL, mcb is called once newTab's load reports back. Without one, the bundled
        // homepage opens and mcb.onFind(null) is called directly, so mcb must not be null here.
        if (!TextUtils.isEmpty(url)) {
            newTab(activity, url, -1, mcb);
        } else {
            String homePage = "file:///android_asset/pages/homepage.html";
            newTab(activity, homePage, -1, null);
            mcb.onFind(null);
        }

        // 用线程池检查是否恢复上次的页面
        GeekThreadPools.executeWithGeekThreadPool(new RestoreCheckTask(this, activity, mcb));
    }

    @Override
    public synchronized WebContainer newTab(Activity activity, String url, int core2,
                                            WebContainer.FindListener mcb) {
        Log.d(TAG, "New tab");

        YjWebView tab;
        if (core2 != -1)
            tab = WebViewPool.getInstance(activity).obtainWebView(core2);
        else
            tab = WebViewPool.getInstance(activity).obtainDefaultWebView();

        tabs.add(tab);

        // An empty URL calls mcb at once with the new tab, so mcb must be non-null on this path.
        // A yjsearch tab tells listener only when mcb is non-null; a loaded URL always tells it.
        if (TextUtils.isEmpty(url)) {
            mcb.onFind(tab);
            if (listener != null) {
                listener.onTabsChanged(size());
            }
        } else if (url.startsWith("yjsearch://go?q=")) {
            String searchText;
            try {
                searchText = URLDecoder.decode(url.replace("yjsearch://go?q=", ""), "utf-8");
            } catch (Exception e) {
                searchText = url.replace("yjsearch://go?q=", "");
                e.printStackTrace();
            }
            tab.addYjSearchView(searchText);
            if (mcb != null) {
                mcb.onFind(tab);
                if (listener != null) {
                    listener.onTabsChanged(size());
                }
            }
        } else {
            // The current core is kept so it can be put back 1000 ms after the temporary switch,
            // whether or not the load has finished.
            int tagGnow = tab.getCoreTag();
            if (tab.checkIsWeb()) {
                // switch core temporarily, restore the previous one after a second
                tab.setCore(core2);
                YjWebView finalTab = tab;
                BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalTab.setCore(tagGnow);
                    }
                }, 1000);
            }
            YjWebView finalTab1 = tab;
            // mcb receives this tab itself, not the mmWeb argument.
            tab.addCallBackWeb(url, new WebContainer.FindListener() {
                @Override
                public void onFind(WebContainer mmWeb) {
                    if (mcb != null) {
                        mcb.onFind(finalTab1);
                    }
                    if (listener != null) {
                        listener.onTabsChanged(size());
                    }
                }
            });
        }
        return tab;
    }


    /**
     * Same yjsearch handling as newTab but in an existing tab. url must not be null.
     */
    public void loadUrlInTab(WebContainer webView, String url) {

        if (url.startsWith("yjsearch://go?q=")) {
            String searchText;
            try {
                searchText = URLDecoder.decode(url.replace("yjsearch://go?q=", ""), "utf-8");
            } catch (Exception e) {
                searchText = url.replace("yjsearch://go?q=", "");
                e.printStackTrace();
            }
            webView.addYjSearchView(searchText);
        } else {
            webView.addWeb(url);
        }
    }


    /**
     * Call this method to resume all tabs that were previously paused.
     */
    public void resumeAll(Context context) {
        // Only the current tab resumes timers and leaves the paused state pauseOthers gave it.
        // Every tab is resumed and gets its preferences reapplied from context.
        WebContainer currentTab = getCurrentTab();
        if (currentTab != null) {
            currentTab.resumeTimers();
            currentTab.resume();
        }
        for (WebContainer web : tabs) {
            if (web != null) {
                web.onResume();
                web.initializePreferences(context);
            }
        }
    }

    /**
     * Call this method to pause all tabs except the current one and those
     * shown in a tiny screen. The current tab only pauses its video.
     */
    public void pauseOthers() {
        // Iterate through the tabs and pause the ones that aren't the current
        // tab.
        WebContainer currentTab = getCurrentTab();
        // Tabs in tiny screen keep playing. The current tab pauses only its video.
        for (WebContainer web : tabs) {
            if (!web.isTinyScreen()) {
                if (web != currentTab) {
                    web.onPause();
                }
            }
        }
        if (currentTab != null) {
            currentTab.onPauseJustVideo();
        }
    }

}
