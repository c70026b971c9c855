/*
 * Declares the operations the browser UI uses on one tab's web area: loading and navigation,
 * find-in-page, page capture, pause and resume, scrolling, ad counters and per-URL download
 * headers. Several methods share names and signatures with android.view.View, such as isShown,
 * getVisibility, getParent, getWidth, getHeight, requestFocus, getContext and dispatchTouchEvent,
 * so a View subclass implementing this interface gets them by inheritance. The nested callback
 * interfaces carry the results of bitmap capture and find operations back to callers.
 */
package com.norvanex.modulewebbase.webcontainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import com.norvanex.modulewebbase.MySettings;

import java.util.ArrayList;
import java.util.Map;

public interface WebContainer {

    void initializePreferences(Context mContext);

    void addView(View childView, LinearLayout.LayoutParams iparams);

    void removeCurrentView();

    void animVisiable(int type);

    void addHomeView();

    void addYjSearchView(String url);

    void goForward();

    void saveState(Bundle data);

    void saveWebArchive(String filename);

    void goBack();

    boolean canGoForward();

    boolean canGoBack();

    void reload();

    boolean ingoback();

    void incognito(int type);

    void onResume();

    void resume();

    boolean isShown();

    int getVisibility();

    boolean isTinyScreen();

    void startTinyScreen();

    void pauseTimers();

    void onPause();

    void onPauseJustVideo();

    void setVisibility(int visibility);

    void resumeTimers();

    String getUrl();

    String getOriginalUrl();

    String getErrorUrl();

    void setErrorUrl(String url);

    boolean isLoading();

    void setIsfinish(boolean mIsfinish);

    void setForegroundTab(boolean mIsForegroundTab);

    void setLoadsImagesAutomatically(boolean loadImages);

    void setDayOrNight(boolean isDayorNight);

    void stopLoading();

    void findNext(boolean forward);

    void findAllAsync(String text);

    void setFindListener(FindResultListener listener);

    void clearMatches();

    void findViewsWithText(ArrayList<View> outViews, String searchText, int flags);

    View getView();

    VideoView2 getVideoview();

    String getTitle();

    void setTitle(String title);

    String getRealUrl();

    String getSearchTitle();

    int getProgress();

    void freeMemory();

    void setForceBackurl(String string);

    boolean isSameUrl(String url);

    void postDelayed(Runnable pagerunnable, int i);

    void destroy();

    boolean getShouldClearHis();

    void setShouldClearHis(boolean share_private_key);

    /**
     * toLoadNewWeb asks for a fresh view instead of reusing the current one; YjWebViewBase also
     * forces that when it has no children.
     */
    void loadUrl(String url, boolean toLoadNewWeb);

    /**
     * YjWebViewBase names these parameters baseUrl, data, mimeType, encoding and historyUrl, in
     * this order.
     */
    void loadDataWithBaseURL(String mSearchUrl, String userAgent, String mUrl, String s, Object mUrl1);

    void clearCache(boolean b);

    void setForceBack(boolean s);

    void addAdNum();

    int getAdNum();

    void cleatAdNum();

    float getmScrollY();

    float getmScrollX();

    void clearHistory();

    HitTestResult getHitTestResult();

    void clearAllCookies();

    /**
     * Raw screen coordinates of the last touch-down recorded by the implementation.
     */
    int getTouX();

    int getTouY();

    int getCoreTag();

    void setCore(int type);

    void setTag(int type);

    void setScale(float scale);

    int getContentHeight();

    float getScale();

    /**
     * YjWebViewBase returns its topmost child here, or a HomeView placeholder when it has no
     * children.
     */
    BrowserView getCurrentChild();

    void loadJs(String javascript);

    String getUA();

    ViewParent getParent();

    void voiceCtrol(String josnvodice);

    Map<String, String> getDownloadHead(String url);

    MySettings getSettings();

    void setTextZoom(int size);

    boolean isIsfinish();

    void addWeb(String url);

    void addWeb(String url, Map<String, String> header);

    boolean isIngobak();

    boolean getWebTop();

    boolean checkIsWeb();

    boolean checkIsYJsearch();

    boolean checkIsSysWeb();

    boolean checkIsHomePage();

    boolean isStatus_indongjie();

    int getHeight();

    void setWebViewTransport(WebContainer currentWebView, Object obj);

    boolean requestFocus();

    int getWidth();

    int setShouldChargeBlock(String host);

    int shouldChargeBlock();

    /**
     * The tag is passed back unchanged in onTaggedBitmap, so a caller with several captures in
     * progress can match each result to its request.
     */
    void captureBitmap(TaggedBitmapCallback callback, int tag);

    void captureBitmapAsync(BitmapCallback callback);

    void captureLongBitmapAsync(BitmapCallback callback);

    void evaluateJavascript(String javaScript, ValueCallback<String> callback);

    void setTouchByUser(boolean b);

    Context getContext();

    String loadReturnJs(String str);

    void notifyPageStarted();

    void notifyPageFinished(String url);

    void loadUrl(String url);

    boolean dispatchTouchEvent(MotionEvent motionEvent);

    String getKey();

    /**
     * YjWebViewBase applies this to its current child rather than to itself.
     */
    void scrollTo(int x, int y);

    void scrollPageTop();

    void scrollPage();

    String getCookie(String char_tag);

    String getDalyLoad();

    void setDalyLoad(String dalyLoad, String dalyLoadPic);

    public String getDalyLoadTitle();

    /**
     * Receives the result of captureBitmapAsync and captureLongBitmapAsync; YjWebViewBase hands
     * the callback straight to its current child.
     */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    public interface TaggedBitmapCallback {
        void onTaggedBitmap(Bitmap bitmap, Object tag);
    }

    /**
     * Reports the container on which a find took place.
     */
    public interface FindListener {

         void onFind(WebContainer webContainer);

    }
}
