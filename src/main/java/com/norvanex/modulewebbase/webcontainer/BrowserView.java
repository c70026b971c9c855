package com.norvanex.modulewebbase.webcontainer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.print.PrintDocumentAdapter;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;

import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.utils.WebViewController;

import java.util.ArrayList;
import java.util.Map;

/**
 * One view in a tab's stack (WebContainer): a system or UC page, the home page or the aggregated
 * search view. The tab forwards page operations to the topmost BrowserView. Views that are not
 * web pages answer with null, 0 or false.
 */
public interface BrowserView {

    /**
     * One of the CoreType states.
     */
    int getCore();

    boolean checkIsWeb();

    void addWeb(String url);

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void postUrl(String url, byte[] postData);

    void loadJs(String js);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    void addJavascriptInterface(Object object, String name);

    void reload();

    void stopLoading();

    boolean canGoBack();

    /**
     * removedViews is the tab's stack of pages left by going back; a non-empty stack counts as
     * forward history.
     */
    boolean canGoForward(ArrayList<Bundle> removedViews);

    /**
     * Forward history of the page itself only.
     */
    boolean canWebGoForward();

    void goForward();

    void clearHistory();

    BackForwardList copyMyBackForwardList();

    String getLastUrl();

    String getUrl();

    String getOriginalUrl();

    String getRealUrl();

    /**
     * The URL to show for the page; errorUrl is the URL of a failed load.
     */
    String getOutUrl(String errorUrl);

    String getTitle();

    void setTitle(String title);

    Bitmap getFavicon();

    int getProgress();

    String getStarthost();

    String getWebkey();

    String getUserAgentString();

    String getCookie(String url);

    MySettings getMySetting();

    HitTestResult getMyHitTestResult();

    VideoView2 getVideoview();

    void setWebViewTransport(WebContainer container, Object resultMsg);

    void setDayOrNight(boolean isDay);

    void setTextZoom(int textZoomIndex);

    void setLoadsImagesAutomatically(boolean load);

    void setInitialScale(int scalePercent);

    float getScale();

    void setScale(float scale);

    int getContentHeight();

    float getMyScrollX();

    boolean getIsTop();

    void findAllAsync(String text);

    void findNext(boolean forward);

    void clearMatches();

    void setFindListener(FindResultListener listener);

    void clearCache(boolean includeDiskFiles);

    void freeMemory();

    int getAdNum();

    void addAdNum();

    void cleatAdNum();

    void setTrueouchByUser(boolean byUser);

    /**
     * Frozen: the tab is in the background with scripts and media paused.
     */
    boolean isStatus_indongjie();

    void setStatus_indongjie(boolean frozen);

    /**
     * Like setStatus_indongjie, but also stops music and audio.
     */
    void setStatus_indongjiewithmusic(boolean frozen);

    void onPauseJustVideo(boolean pause);

    void pause();

    void onResume();

    /**
     * Shows this view again when it becomes the top of the stack.
     */
    void resumeCurrent(AlphaAnimation animation, WebViewController controller);

    void saveMyState(Bundle outState);

    void restoreMyState(Bundle inState);

    void saveWebArchive(String filename);

    PrintDocumentAdapter createPrintDocumentAdapter(String documentName);

    void captureBitmap(WebContainer.TaggedBitmapCallback callback, int tag);

    void captureBitmapAsync(WebContainer.BitmapCallback callback);

    void captureLongBitmapAsync(WebContainer.BitmapCallback callback);

    void destory();

    boolean onInterceptTouchEvent(MotionEvent event);

    // View members, so a view that is not an android View (UcWebView) can stand in the stack.

    boolean dispatchTouchEvent(MotionEvent event);

    void setVisibility(int visibility);

    int getHeight();

    int getScrollY();

    void scrollTo(int x, int y);

    void setVerticalScrollBarEnabled(boolean enabled);

    void setDrawingCacheEnabled(boolean enabled);

    void destroyDrawingCache();
}
