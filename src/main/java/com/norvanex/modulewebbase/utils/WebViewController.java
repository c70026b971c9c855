package com.norvanex.modulewebbase.utils;

import android.view.View;

import androidx.annotation.l_2;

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

    @l_2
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
