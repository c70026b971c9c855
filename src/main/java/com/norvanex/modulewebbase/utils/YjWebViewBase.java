/*
 * Wraps a stack of browser views in a FrameLayout and forwards most WebContainer calls to the
 * topmost child, the one added last. getCurrentChild resolves that child, and when the frame is
 * empty it returns a reused HomeView placeholder instead. Many methods return fixed defaults
 * (null, false, 0 or nothing) that a subclass can override. The context is cast to
 * WebViewController, BrowserHost and, in ScrollAnimator, Activity, so it must implement each of
 * these for those paths to work. The three-argument scrollTo animates on a background thread, and
 * each step comes back through the two-argument scrollTo on the UI thread.
 */
package com.norvanex.modulewebbase.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.BitmapUtils;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulewebbase.HomeView;
import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.R;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebbase.impls.YjWebViewImpls;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.BrowserView;
import com.norvanex.modulewebbase.webcontainer.FindResultListener;
import com.norvanex.modulewebbase.webcontainer.HitTestResult;
import com.norvanex.modulewebbase.webcontainer.VideoView2;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//webview基类 ，保存所有webview相关接口
public class YjWebViewBase extends FrameLayout implements YjWebViewImpls {

    /**
     * Set only by initWebView, so setForegroundTab throws a NullPointerException if it is called
     * before initWebView.
     */
    protected WebViewController mUIController;
    /**
     * Placeholder returned by getCurrentChild while the frame has no children; created on first
     * need and then reused.
     */
    HomeView tempuse;
    /**
     * Raw screen coordinates of the last ACTION_DOWN recorded by onInterceptTouchEvent, read back
     * through getTouX and getTouY.
     */
    private int touchX, touchY;
    /**
     * Y of the same ACTION_DOWN, measured relative to this view rather than to the screen.
     */
    int touchViewY;
    protected Context mContext;
    /**
     * Header maps keyed by URL; getDownloadHead returns null for a URL that has no entry.
     */
    private Map<String, Map<String, String>> downloadHead = new HashMap<>();
    /**
     * Passed to the current child's canGoForward together with the question of whether a forward
     * step exists.
     */
    public ArrayList<Bundle> removedViews = new ArrayList<>();

    @Override
    public String loadReturnJs(String str) {
        return "";
    }

    @Override
    public void notifyPageStarted() {

    }

    @Override
    public void notifyPageFinished(String url) {

    }


    public void goForWordYjsearch(Bundle bundle) {

    }

    /**
     * When non-empty, captureBitmap delivers the muti_recovery placeholder image instead of
     * capturing the child.
     */
    protected String mExtra = "";
    protected String mExtra_title = "";

    public YjWebViewBase(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    /**
     * True for a UCWEBVIEW core, true for a SYSWEBVIEW core only when AppUtils reports force-dark
     * support, and false for any other core or a null child.
     */
    @Override
    public boolean checkIsSysWeb() {
        BrowserView cc = getCurrentChild();
        if (cc == null) return false;
        if (cc.getCore() == CoreType.UCWEBVIEW.getState()) return true;
        if (cc.getCore() == CoreType.SYSWEBVIEW.getState()) {
            return AppUtils.isForceDarkSupported();
        }
        return false;
    }

    @Override
    public void initializePreferences(Context context) {

    }

    @Override
    public boolean isIngobak() {
        return BrowserSettings.getInstance().isIngoBack();
    }

    @Override
    public void animVisiable(int tag) {

    }


    @Override
    public void startTinyScreen() {

    }

    @Override
    public boolean isTinyScreen() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public float getScale() {
        return 0;
    }

    @Override
    public void setTag(int toCoretype) {

    }

    @Override
    public void setDayOrNight(boolean isDayorNight) {
        getCurrentChild().setDayOrNight(isDayorNight);
    }

    @Override
    public String getRealUrl() {
        return null;
    }

    @Override
    public void stopLoading() {
        getCurrentChild().stopLoading();
    }

    @Override
    public void reload() {

    }

    @Override
    public boolean isSameUrl(String url) {
        return false;
    }

    @Override
    public void setForceBackurl(String string) {

    }

    @Override
    public float getmScrollX() {
        return getCurrentChild().getMyScrollX();
    }

    /**
     * Unlike getmScrollX, which asks the child for getMyScrollX, this reads the child's plain View
     * scroll offset.
     */
    @Override
    public float getmScrollY() {
        return getCurrentChild().getScrollY();
    }

    @Override
    public String getErrorUrl() {
        return null;
    }

    @Override
    public void setErrorUrl(String url) {

    }

    @Override
    public void setWebViewTransport(WebContainer currentWebView, Object resultMsg) {

    }

    @Override
    public void clearCache(boolean b) {
        getCurrentChild().clearCache(b);
    }

    /**
     * Searches only the topmost child; with no children getCurrentView returns null and outViews
     * is left unchanged.
     */
    @Override
    public void findViewsWithText(ArrayList<View> outViews, String searchText, int flags) {
        View current = getCurrentView();
        if (current != null) {
            current.findViewsWithText(outViews, searchText, flags);
        }
    }

    @Override
    public int getCoreTag() {
        return getCurrentChild().getCore();
    }

    @Override
    public boolean getWebTop() {
        return false;
    }

    @Override
    public void setFindListener(FindResultListener listener) {
        getCurrentChild().setFindListener(listener);
    }

    @Override
    public void clearMatches() {
        getCurrentChild().clearMatches();
    }

    @Override
    public void findAllAsync(String text) {
        getCurrentChild().findAllAsync(text);
    }

    @Override
    public void findNext(boolean forward) {
        getCurrentChild().findNext(forward);
    }

    public Map<String, String> getDownloadHead(String url) {
        return downloadHead.get(url);
    }

    @Override
    public String getCookie(String char_tag) {
        return null;
    }

    @Override
    public void setCore(int toCore) {

    }

    /**
     * A view added here becomes the current child, because getCurrentChild reads the last child
     * index.
     */
    @Override
    public void addView(View childView, LinearLayout.LayoutParams iparams) {
        super.addView(childView, iparams);
    }

    @Override
    public void removeCurrentView() {

    }

    @Override
    public int shouldChargeBlock() {
        return 0;
    }

    @Override
    public int setShouldChargeBlock(String obtainHost) {
        return 0;
    }


    @Override
    public int getTouX() {
        return touchX;
    }

    @Override
    public int getTouY() {
        return touchY;
    }

    @Override
    public String getDalyLoad() {
        return null;
    }

    @Override
    public void setDalyLoad(String dalyLoad, String dalyLoadPic) {

    }

    @Override
    public String getDalyLoadTitle() {
        return null;
    }

    @Override
    public int getProgress() {
        return getCurrentChild().getProgress();
    }

    /**
     * The child gets the first chance to intercept; if it takes the event, this returns true
     * before the touch position is recorded, so getTouX, getTouY and getTouchViewY keep the
     * previous ACTION_DOWN values.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ismyLeft = getCurrentChild().onInterceptTouchEvent(ev);
        if (ismyLeft) {
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getRawX();
            touchY = (int) ev.getRawY();
            touchViewY = (int) ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    public int getTouchViewY() {
        return touchViewY;
    }

    /**
     * Hook that getCurrentChild checks before its plain cast; returning null here means the top
     * child is always cast directly to BrowserView.
     */
    public BrowserView checkUcHave(View view) {
        return null;
    }

    /**
     * Clears the frame's background and keeps the context as the controller; the cast throws
     * ClassCastException if the context does not implement WebViewController.
     */
    protected void initWebView(Context context) {
        setBackground(null);
        mUIController = (WebViewController) context;
    }

    public BrowserView getCurrentChild() {
        // 没有子视图时返回占位的主页视图
        if (getChildCount() == 0) {
            if (tempuse == null) {
                tempuse = new HomeView(mContext);
            }
            return tempuse;
        }
        BrowserView ab;
        View view = null;
        try {
            view = getChildAt(getChildCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-null result from checkUcHave takes precedence over the cast below.
        BrowserView view1 = checkUcHave(view);
        if (view1 != null) return view1;
        // If the top child is not a BrowserView, the failed cast is caught and a new, uncached
        // HomeView is returned, so each such call builds another instance.
        try {
            ab = (BrowserView) view;
        } catch (Exception e) {
            e.printStackTrace();
            ab = new HomeView(mContext);
        }
        return ab;
    }


    /**
     * Fixed to false here, which makes loadUrl always take the addWeb path.
     */
    public boolean checkIsWeb() {
        return false;
    }

    /**
     * Ignores isForeground and registers this container with the controller on every call.
     */
    public void setForegroundTab(boolean isForeground) {
        mUIController.setSettingsListener(this);
    }

    public void addHomeView() {
    }

    public void addYjSearchView(String openUrl) {
    }

    public void setLoadsImagesAutomatically(boolean block) {
        getCurrentChild().setLoadsImagesAutomatically(block);
    }

    public void incognito(int incognito) {
    }

    public void pauseTimers() {
    }

    public void resumeTimers() {
    }

    public int getAdNum() {
        return getCurrentChild().getAdNum();
    }

    public void clearAllCookies() {
    }

    public String getUA() {
        return null;
    }

    public void voiceCtrol(String josnvodice) {
    }

    /**
     * Delegates to the current child together with removedViews; canGoBack and goForward in this
     * class do not consult that list.
     */
    public boolean canGoForward() {
        return getCurrentChild().canGoForward(removedViews);
    }

    public void goForward() {
    }

    public boolean canGoBack() {
        return false;
    }

    public void goBack() {
    }

    public void addWeb(String url) {
    }

    public void addWeb(String url, Map<String, String> header) {
    }

    public void loadUrl(String url) {
        loadUrl(url, false);
    }

    /**
     * An empty frame, or a top child for which checkIsWeb is false, forces a new view through
     * addWeb; only an existing web child reuses its own loadUrl. In this class checkIsWeb is
     * always false, so every call reaches addWeb, which does nothing here.
     */
    public void loadUrl(String url, boolean toLoadNewWeb) {
        if (getChildCount() == 0) toLoadNewWeb = true;
        else {
            if (!checkIsWeb()) toLoadNewWeb = true;
        }
        if (toLoadNewWeb) {
            addWeb(url);
        } else {
            getCurrentChild().loadUrl(url);
        }
    }


    public void setScale(float scale) {
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, Object historyUrl) {
    }

    public void clearHistory() {
    }

    public int getContentHeight() {
        return 0;
    }

    public void loadJs(String javascript) {
    }

    public String getTitle() {
        // Off the main thread this returns an empty string without touching the child view.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return "";
        }
        String tt = "";
        // A failure while fetching the child or its title leaves tt as the empty string.
        try {
            tt = getCurrentChild().getTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, mExtra_title "News" yields "News@yjunclose" whatever title the child
        // reports.
        if (!TextUtils.isEmpty(mExtra_title)) {
            tt = mExtra_title + "@yjunclose";
        }
        return tt;
    }

    public String getOriginalUrl() {
        return getCurrentChild().getOriginalUrl();
    }

    @Override
    public HitTestResult getHitTestResult() {
        return getCurrentChild().getMyHitTestResult();
    }

    public MySettings getSettings() {
        return null;
    }

    public VideoView2 getVideoview() {
        return null;
    }

    public View getView() {
        return null;
    }

    public void addAdNum() {
    }

    public boolean isStatus_indongjie() {
        return false;
    }

    public String getUrl() {
        return null;
    }

    public void cleatAdNum() {
        getCurrentChild().cleatAdNum();
    }

    public String getKey() {
        return getCurrentChild().getWebkey();
    }

    public void onResume() {

    }

    /**
     * Clears the status flag that onPause sets; onResume is a separate method and does nothing
     * here.
     */
    public void resume() {
        if (getCurrentChild() != null) {
            getCurrentChild().setStatus_indongjie(false);
        }
    }

    /**
     * ViewGroup.getChildAt returns null for an out-of-range index, so an empty frame gives null
     * here rather than the HomeView placeholder that getCurrentChild uses.
     */
    public View getCurrentView() {
        View ray = null;
        try {
            ray = getChildAt(getChildCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ray;
    }

    public String getSearchTitle() {
        return null;
    }

    public boolean checkIsYJsearch() {
        BrowserView cc = getCurrentChild();
        if (cc == null) return false;
        return cc.getCore() == CoreType.YJSEARCHVIEW.getState();
    }

    public boolean checkIsHomePage() {
        try {
            if (getCurrentChild() == null) {
                return false;
            }
            // Uses exact class equality, so an instance of a HomeView subclass does not count as
            // the home page; any exception also yields false.
            return getCurrentChild().getClass() == HomeView.class;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isIsfinish() {
        return false;
    }

    public boolean ingoback() {
        return false;
    }

    public void setIsfinish(boolean isfinish) {
    }

    public void postDelayed(Runnable pagerunnable, int i) {
    }

    public void saveState(Bundle data) {
    }

    public void saveWebArchive(String filename) {
    }

    public void setForceBack(boolean b) {
    }

    public void destroy() {
    }

    public boolean getShouldClearHis() {
        return false;
    }

    public void setShouldClearHis(boolean shouldClearHis) {
    }

    @Override
    public void freeMemory() {
        getCurrentChild().freeMemory();
    }

    /**
     * Requires the context to be a BrowserHost; the cast throws ClassCastException otherwise.
     */
    @Override
    public void scrollPage() {
        BrowserHost browserHost = (BrowserHost) mContext;
        browserHost.pageScroll(5);
    }

    @Override
    public void scrollPageTop() {
        BrowserHost browserHost = (BrowserHost) mContext;
        // The host's scroll offset is lowered by 1000 before pageScroll(-5) runs, so the page
        // scroll starts from the reduced offset.
        browserHost.setScrollOffset(browserHost.getScrollOffset()-1000);
        browserHost.pageScroll(-5);
    }

    @Override
    public void captureBitmapAsync(BitmapCallback callback) {
        getCurrentChild().captureBitmapAsync(callback);
    }

    @Override
    public void captureLongBitmapAsync(BitmapCallback callback) {
        getCurrentChild().captureLongBitmapAsync(callback);
    }

    @Override
    public void evaluateJavascript(String script, final ValueCallback<String> resultCallback) {
        getCurrentChild().evaluateJavascript(script,resultCallback);
    }

    @Override
    public void setTitle(String title) {
        getCurrentChild().setTitle(title);
    }

    @Override
    public void setTouchByUser(boolean b) {
        getCurrentChild().setTrueouchByUser(b);
    }



    @Override
    public void setTextZoom(int dpi) {
        getCurrentChild().setTextZoom(dpi);
    }

    @Override
    public void captureBitmap(TaggedBitmapCallback callback, int tag) {
        try {
            // With mExtra set, the placeholder drawable is converted to a bitmap and delivered
            // with the caller's tag without asking the child.
            if (!TextUtils.isEmpty(mExtra)) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.muti_recovery);
                Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
                callback.onTaggedBitmap(bitmap, tag);
            } else {
                getCurrentChild().captureBitmap(callback, tag);
            }
        } catch (Exception e) {
            // Any exception during capture delivers the same placeholder bitmap with the caller's
            // tag; an exception thrown by this fallback itself still propagates.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.muti_recovery);
            Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
            callback.onTaggedBitmap(bitmap, tag);
            e.printStackTrace();
        }
    }

    @Override
    public void setDrawingCacheEnabled(boolean bool) {
        getCurrentChild().setDrawingCacheEnabled(bool);
    }

    @Override
    public void destroyDrawingCache() {
        getCurrentChild().destroyDrawingCache();
    }

    @Override
    public void onPause() {
        // Marks the child with setStatus_indongjie(true); resume clears the flag again.
        getCurrentChild().setStatus_indongjie(true);
    }

    @Override
    public void onPauseJustVideo() {
        getCurrentChild().onPauseJustVideo(true);
    }

    public void onPausewithmusic() {
        getCurrentChild().setStatus_indongjiewithmusic(true);
    }


    @Override
    public void setVerticalScrollBarEnabled(boolean bool) {
        getCurrentChild().setVerticalScrollBarEnabled(bool);
    }



    @Override
    public void scrollTo(int scrollX, int scrollY) {
        // Scrolls the current child, not this frame; ScrollStep calls this on the UI thread for
        // each animation step.
        getCurrentChild().scrollTo(scrollX, scrollY);
    }

    /**
     * Thread running the latest scroll animation; replaced on each call to the three-argument
     * scrollTo.
     */
    private Thread mThread;

    // 在后台线程中从mY逐步滚动到toY，新的动画会中断上一个
    public void scrollTo(int mY, int mX, int toY) {

        // Interrupting wakes the old ScrollAnimator from Thread.sleep with an
        // InterruptedException, which it catches, ending its loop; steps it has already posted to
        // the UI thread still run.
        if (mThread != null)
            mThread.interrupt();
        // The argument order differs from this method's: toY becomes the target y and mY the
        // start, so scrollTo(100, 0, 110) scrolls the child to y 102, 104, 106, 108 and 110 at x
        // 0.
        ScrollAnimator mRunnable = new ScrollAnimator(this, toY, mY, mX);
        mThread = new Thread(mRunnable);
        mThread.start();
    }

}
