package com.norvanex.modulewebbase.webcontainer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.norvanex.modulebase.data.resource.type.ResourceKind;
import com.norvanex.modulebase.sniffer.resource.WebResourceAdapter;
import com.norvanex.modulewebbase.webview.WebChromeCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * Implemented by the main browser activity. Tabs, web view clients, bars and dialogs cast their
 * context to it to reach the browser shell. The default methods are other names callers use for
 * the same member.
 */
public interface BrowserHost {

    // Tabs and views

    WebContainer getCurrentWebView();

    default WebContainer getWebView() {
        return getCurrentWebView();
    }

    TabsManager getTabsManager();

    default TabsManager getTabManager() {
        return getTabsManager();
    }

    default TabsManager getTabs() {
        return getTabsManager();
    }

    String getCurrentUrl();

    String getCurrentHost();

    /**
     * The view that holds the tab content.
     */
    View getContentView();

    ViewGroup getRootLayout();

    /**
     * The layout the current tab's view sits in.
     */
    ViewGroup getWebContainerLayout();

    ViewPager getViewPager();

    /**
     * The running text-selection action mode, or null.
     */
    ActionMode getActionMode();

    /**
     * Lays out the bars and content again after a bar changed.
     */
    void refreshLayout();

    Handler getHandler();

    default Handler getMainHandler() {
        return getHandler();
    }

    VideoSniffHandler getVideoSniffer();

    /**
     * Null when the user set no site list.
     */
    WebVideoControl getWebVideoControl();

    /**
     * Last screenshot of each tab, keyed by WebContainer.getKey(), for the tab switcher.
     */
    Map<String, Bitmap> getSnapshotCache();

    default Map<String, Bitmap> getSavedStates() {
        return getSnapshotCache();
    }

    ScreenshotHelper getScreenshotHelper();

    default ScreenshotHelper getStateProvider() {
        return getScreenshotHelper();
    }

    int getScrollOffset();

    void setScrollOffset(int offset);

    /**
     * Scrolls the current page by steps; negative goes up.
     */
    void pageScroll(int steps);

    void setTouchEnabled(boolean enabled);

    void runOnUiThread(Runnable action);

    // Navigation

    /**
     * Opens what the user typed or a page asked for in the current tab; handles app schemes too.
     */
    void openUrl(String url);

    default void loadUrl(String url) {
        openUrl(url);
    }

    void openInNewTab(String url);

    /**
     * Opens a link of the page in a new tab; opener may be null.
     */
    void openInNewTab(WebContainer opener, boolean background, boolean byUser, String url);

    default void openLinkInNewWindow(WebContainer opener, boolean background, boolean byUser, String url) {
        openInNewTab(opener, background, byUser, url);
    }

    /**
     * The user's answer to the outside-link prompt for a link from host to url; choice is the
     * index of the menu item.
     */
    void onOutsideLinkChoice(String host, int choice, String url);

    void goBack();

    void goForward();

    void goHome();

    void reload();

    default void refreshPage() {
        reload();
    }

    void openVideoSearch(Context context, String keyword);

    void selectSearchEngine(int position);

    void showSearch();

    void showVoiceSearch();

    // Downloads and media

    /**
     * referer is the page the file was found on, or "".
     */
    void startDownload(String url, String userAgent, String contentDisposition, String mimetype,
                       long contentLength, String cookie, String referer);

    default void download(String url, String userAgent, String contentDisposition, String mimetype,
                          long contentLength, String cookie, String referer) {
        startDownload(url, userAgent, contentDisposition, mimetype, contentLength, cookie, referer);
    }

    void startDownloadToFolder(String folder, String url, String userAgent, String contentDisposition,
                               String mimetype, long contentLength, String cookie);

    /**
     * A media or other resource URL reached the browser; kind tells how it was found.
     */
    void openResource(String url, boolean background, Map<String, String> headers, ResourceKind kind,
                      WebResourceAdapter adapter);

    default void addSniffedResource(String url, boolean background, Map<String, String> headers,
                                    ResourceKind kind, WebResourceAdapter adapter) {
        openResource(url, background, headers, kind, adapter);
    }

    default void addResource(String url, boolean background, Map<String, String> headers,
                             ResourceKind kind, WebResourceAdapter adapter) {
        openResource(url, background, headers, kind, adapter);
    }

    /**
     * A page started loading a media file itself, e.g. an audio URL.
     */
    void onMediaDetected(String url, String mimeType);

    void startSniff(String url);

    void playVideo(Activity activity, String url, String title);

    /**
     * player is a PlayerType state.
     */
    void playVideo(String url, int player);

    default void playWithPlayer(String url, int player) {
        playVideo(url, player);
    }

    /**
     * Shows a page's video view full screen.
     */
    void showCustomView(View view, WebChromeCallback.FullscreenCallback callback, String title,
                        boolean landscape);

    void startTinyScreen();

    void setFullScreen(boolean fullScreen);

    void playVoice(String text);

    // Page events

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onProgressChanged(int progress);

    void updateTitle(String title, String url);

    /**
     * The current engine core failed; the tab retries on the system core.
     */
    void onCoreError(String message);

    /**
     * Runs the extensions' onBeforeRequest script for a request; false blocks the request.
     */
    boolean runCrxBeforeRequest(String js, String url);

    void onAdRulesChanged(String url);

    void blockElement(String url);

    void handlePageSource(String source);

    void handleDesktopUserAgent(String userAgent);

    /**
     * Text quoted for a JavaScript string literal.
     */
    String escapeJs(String text);

    /**
     * CSS quoted for a JavaScript string literal.
     */
    String escapeStyle(String css);

    // Menus and screens

    void prepareContextMenu();

    void setLongPressUrl(String url);

    void shareContent(Context context, String title, String text, String url);

    void sharePage();

    void addSubscription(JSONObject subscription, String token);

    void addLauncherIcon();

    void showMenu();

    void openSettings();

    void openHistory();

    void openDownloads();

    void openBookmarks();

    void quitApp();

    /**
     * Captures the visible content.
     */
    interface ScreenshotHelper {
        Bitmap capture();

        default Bitmap getState() {
            return capture();
        }
    }
}
