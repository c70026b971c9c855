package com.norvanex.modulewebbase.utils;

import android.view.View;

import androidx.annotation.LayoutRes;

import com.example.moduledatabase.sql.model.HistoryItem;
import com.norvanex.modulewebbase.webview.WebChromeCallback;
import com.norvanex.modulewebbase.webcontainer.TabsManager;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

/**
 * Bridge from a page's web view back to the browser shell: tabs, progress, fullscreen, history,
 * downloads and dialogs are all requested through these calls.
 */
public interface WebViewController {
    void setOrientation(int ori);

    void setFullscreen(boolean fullscreen);

    void setDownloadEnabled(String url,boolean enable);

    void setTheme(int theme);

    void setSettingsListener(WebContainer view);

    void shareUrl(String url);

    void onHideCustomView();

    void hideSearchBar();

    void disableScroll();

    void setNightMode(boolean enabled);

    void saveUrl(String title);

    void copyUrl(String url);

    void clearCache();

    @LayoutRes
    int getLayoutId();

     void reset();

    void addBookmark(String trim);

    void showDialog(String title,String msg);


    void saveFile(String url, String suggestedFilename,String mimeType);

    void resume();

    void pauseAll();

    void onShow();

    void hideProgress();

    void saveCookie(String url,String title);

    void setProgressBar(int newProgress);

    void addHistory(HistoryItem historItem);

    /**
     * Returns the TabsManager, not a web-view settings object, despite the method name.
     */
    TabsManager getWebSettings();

    void openUrl(String title);

    void goHome();

    void openInNewTab(String suggestion);

    void closeTab();

    void closeTab(int position);

    void exitBrowser();

    default TabsManager getTabsManager() {
        return getWebSettings();
    }

    /**
     * The built-in home page was opened in the current tab.
     */
    void onHomePageOpened(String url);

    /**
     * A tab started loading url.
     */
    void onLoadUrl(String url);

    /**
     * The page shown in the current tab changed to url; may be called off the main thread.
     */
    void onUrlChanged(String url);

    default void updateUrl(String url) {
        onUrlChanged(url);
    }

    /**
     * Shows a page that is not a web page (the aggregated search) in the address bar.
     */
    void updatePageInfo(String title, String url, String realUrl);

    void setStatusText(String text);

    void setTitleText(String title);

    void hideMenu();

    /**
     * Whether the next openInNewTab leaves the new tab in the background.
     */
    void setOpenInBackground(boolean background);

    /**
     * Unlike showCustomView, this also carries a title and an orientation flag for the video
     * screen.
     */
    void showVideoView(View view, WebChromeCallback.FullscreenCallback callback,String title,boolean isLandScape);

    void showCustomView(View view, WebChromeCallback.FullscreenCallback callback);

    void refresh();

    void setZoomLevel(int zoom);

    void setVisible(boolean b);

    /**
     * The user agent is looked up by an action string rather than fixed per tab.
     */
    String getUserAgent(String action);

    String getCurrentUrl();

    boolean isLoading();
}
