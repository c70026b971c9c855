package com.example.modulewebExposed.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.print.PrintDocumentAdapter;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;

import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.google.gson.Gson;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;
import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebbase.utils.WebViewController;
import com.norvanex.modulewebbase.webcontainer.BackForwardList;
import com.norvanex.modulewebbase.webcontainer.BrowserView;
import com.norvanex.modulewebbase.webcontainer.FindResultListener;
import com.norvanex.modulewebbase.webcontainer.HitTestResult;
import com.norvanex.modulewebbase.webcontainer.VideoView2;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import java.util.ArrayList;
import java.util.Map;

public class MutiWebYjSearchView extends MutiYjSearchView implements BrowserView {
    @Override
    public boolean getIsTop() {
        return false;
    }

    @Override
    public PrintDocumentAdapter createPrintDocumentAdapter(String s) {
        return null;
    }

    @Override
    public void saveWebArchive(String path) {

    }

    @Override
    public MySettings getMySetting() {
        return null;
    }

    @Override
    public void setWebViewTransport(WebContainer wb, Object resultMsg) {

    }


    @Override
    public String getCookie(String s) {
        return null;
    }

    @Override
    public void loadJs(String s) {

    }

    @Override
    public boolean checkIsWeb() {
        return false;
    }

    @Override
    public void addWeb(String s) {

    }

    @Override
    public int getCore() {
        return CoreType.YJSEARCHVIEW.getState();
    }

    @Override
    public void setDayOrNight(boolean relaod) {

    }

    @Override
    public void destory() {

    }

    public MutiWebYjSearchView(Context context, YjSearchAdapter.ItemActionCallback callback) {
        super(context, callback);
    }

    @Override
    public String getStarthost() {
        return null;
    }

    @Override
    public void setTextZoom(int read) {

    }

    /**
     * Returns the view's own horizontal scroll offset, converted to float.
     */
    @Override
    public float getMyScrollX() {
        return getScrollX();
    }

    /**
     * Marks the shared BrowserSettings as touched on every intercepted touch event before normal
     * handling. The interception decision itself is left to the superclass.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        BrowserSettings.getInstance().setTouched(true);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Captures the visible area below the status bar, taking the status-bar height from the top of
     * the window's visible frame and cropping it off. Example: a 1080x2000 view with frame.top 60
     * gives a 1080x1940 bitmap starting at row 60. A blank white full-size bitmap is used only
     * when createBitmap returns null. If any step throws, the error is printed and the callback is
     * not called.
     */
    @Override
    public void captureBitmap(WebContainer.TaggedBitmapCallback callback, int curr) {
        try {
            Bitmap bitmap;
            buildDrawingCache();
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            int width = getWidth();
            int height = getHeight();
            setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(getDrawingCache(), 0, statusBarHeight, width, height - statusBarHeight);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
            }
            callback.onTaggedBitmap(bitmap, curr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getAdNum() {
        return 0;
    }

    @Override
    public void addAdNum() {

    }

    @Override
    public void cleatAdNum() {

    }

    @Override
    public void setLoadsImagesAutomatically(boolean ad) {

    }

    @Override
    public void clearCache(boolean include) {

    }

    @Override
    public void freeMemory() {

    }

    @Override
    public void setStatus_indongjie(boolean status_indongjie) {

    }

    @Override
    public String getTitle() {
        return mWd1;
    }

    @Override
    public String getOriginalUrl() {
        return null;
    }

    /**
     * mWd1 must be non-null here, because String.concat throws NullPointerException on a null
     * argument; the same holds for getOutUrl and getRealUrl.
     */
    @Override
    public String getUrl() {
        return "yjsearch://go?q=".concat(mWd1);
    }

    /**
     * Ignores its argument and returns the same search URL as getUrl.
     */
    @Override
    public String getOutUrl(String ERROE_PAGE) {
        return "yjsearch://go?q=".concat(mWd1);
    }

    @Override
    public void findAllAsync(String to) {

    }

    @Override
    public void setFindListener(FindResultListener mcb) {

    }


    @Override
    public void clearMatches() {

    }

    @Override
    public void findNext(boolean next) {

    }

    @Override
    public void stopLoading() {

    }

    @Override
    public void setInitialScale(int k) {

    }

    @Override
    public int getContentHeight() {
        return 0;
    }

    @Override
    public float getScale() {
        return 0;
    }

    @Override
    public void setScale(float k) {

    }

    @Override
    public HitTestResult getMyHitTestResult() {
        return null;
    }

    @Override
    public void onResume() {

    }

    /**
     * Forward is possible whenever the given list holds any saved state. MyYjWebView.goBack
     * inserts a bundle for each search view it closes, and MyYjWebView.addYjSearchView empties
     * that list.
     */
    @Override
    public boolean canGoForward(ArrayList<Bundle> removedViews) {
        return removedViews.size() > 0;
    }

    @Override
    public void onPauseJustVideo(boolean hidden) {

    }

    @Override
    public void setStatus_indongjiewithmusic(boolean status_indongjiewithmusic) {

    }

    @Override
    public BackForwardList copyMyBackForwardList() {
        return null;
    }

    @Override
    public String getLastUrl() {
        return null;
    }

    @Override
    public void scrollTo(int x, int y) {
        scroll(x, y);
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Resumes the view, fades it in, and then passes its search URL to the controller. A missing
     * animation is replaced by a 0-to-1 fade with accelerate-decelerate easing. The duration is
     * set to 300 ms even on a supplied animation.
     */
    @Override
    public void resumeCurrent(AlphaAnimation mAlphaAnimation, WebViewController context) {
        resume();
        // 创建淡入动画
        if (mAlphaAnimation == null) {
            mAlphaAnimation = new AlphaAnimation(0f, 1f);
            mAlphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        mAlphaAnimation.setDuration(300);
        startAnimation(mAlphaAnimation);
        context.shareUrl(getUrl());
    }

    @Override
    public boolean canWebGoForward() {
        return false;
    }

    @Override
    public void goForward() {

    }


    @Override
    public void captureLongBitmapAsync(WebContainer.BitmapCallback c) {

    }

    @Override
    public void setTitle(String domain) {

    }

    @Override
    public String getWebkey() {
        return null;
    }

    @Override
    public void setTrueouchByUser(boolean b) {

    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public String getRealUrl() {
        return "yjsearch://go?q=".concat(mWd1);
    }


    @Override
    public void captureBitmapAsync(WebContainer.BitmapCallback s) {

    }


    @Override
    public void addJavascriptInterface(Object object, String name) {

    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {

    }

    @Override
    public void postUrl(String url, byte[] postData) {

    }

    @Override
    public void clearHistory() {

    }

    @Override
    public String getUserAgentString() {
        return null;
    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    public Bitmap getFavicon() {
        return null;
    }

    @Override
    public boolean isStatus_indongjie() {
        return false;
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> resultCallback) {

    }

    /**
     * Snapshots the state from restore() as JSON under the key url. restoreMyState is empty, and
     * MyYjWebView.goForWordYjsearch rebuilds a view from a bundle whose key is data, not url.
     */
    @Override
    public void saveMyState(Bundle mBundle) {
        SaveYjSearchBean restore = restore();
        String json = new Gson().toJson(restore);
        mBundle.putString("url", json);
    }

    @Override
    public void loadUrl(String s, Map<String, String> additionalHttpHeaders) {

    }

    @Override
    public void loadUrl(String realUrl) {

    }

    @Override
    public VideoView2 getVideoview() {
        return null;
    }

    @Override
    public void restoreMyState(Bundle mBundle) {

    }


}
