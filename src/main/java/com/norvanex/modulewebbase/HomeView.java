/*
 * An Android view that implements the BrowserView contract for the home page without any web
 * engine behind it. Nearly every web operation has an empty body or returns null, false or zero,
 * so callers must tolerate null from getters such as getCookie, getMySetting or getFavicon. What
 * it does supply is a fixed asset URL, a localized title, a day or night background and a
 * thumbnail built from a drawable resource. The one-argument constructor keeps the context both as
 * a Context and as a WebViewController, and resumeCurrent later uses the controller to bookmark
 * and share the home page.
 */
package com.norvanex.modulewebbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.print.PrintDocumentAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;

import androidx.annotation.Nullable;

import com.norvanex.modulebase.file.BitmapUtils;
import com.norvanex.modulefunc.activitys.BaseApplication;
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

public class HomeView extends View implements BrowserView {
    @Override
    public boolean getIsTop() {
        return false;
    }

    @Override
    public PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        // Returns null, so any caller that prints must check the adapter before use.
        return null;
    }

    @Override
    public void saveWebArchive(String path) {

    }

    @Override
    public void setWebViewTransport(WebContainer wb, Object Msg) {

    }

    @Override
    public String getCookie(String url) {
        // No cookies exist for the asset page; callers receive null.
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
        // The int returned is the HOMEVIEW core kind's state, which is what identifies this view
        // among BrowserView implementations.
        return CoreType.HOMEVIEW.getState();
    }

    @Override
    public void setDayOrNight(boolean day) {
        // Night uses nightgray and day uses white; the constructor's day color is daygray, so a
        // view first shown in day mode changes shade once this is called with true.
        if(!day)
        {
            setBackgroundColor(getResources().getColor(R.color.nightgray));
        }else{
            setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void destory() {

    }

    /**
     * Only this constructor sets context and browserActivity, which getTitle, captureBitmap and
     * resumeCurrent read, so the view must be built this way before those are called. The context
     * must implement WebViewController or the cast throws ClassCastException.
     */
    public HomeView(Context context) {
        super(context);
        this.context = context;
        browserActivity=(WebViewController)context;
        // The starting background follows the app-wide night mode: nightgray at night, daygray by
        // day.
        if(BaseApplication.getInstance().isNightMode())
        {
            setBackgroundColor(getResources().getColor(R.color.nightgray));
        }else{
            setBackgroundColor(getResources().getColor(R.color.daygray));
        }
    }

    /**
     * The inflation constructors leave context and browserActivity null.
     */
    public HomeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Package-visible; getTitle and captureBitmap resolve their resources through it.
     */
    Context context;
    /**
     * The same object as context, typed as the controller; it receives the bookmark and share
     * calls.
     */
    private WebViewController browserActivity;


    @Override
    public String getStarthost() {
        return null;
    }

    @Override
    public void setTextZoom(int read) {

    }

    @Override
    public void captureBitmap(WebContainer.TaggedBitmapCallback cb, final int tag) {
        // The image depends on both the night mode and the ignore mode. Only night mode off with
        // ignore mode 0 gets muti_home_ne.
        int b=(!BaseApplication.getInstance().isNightMode()&& BaseApplication.getInstance().getIgnoreMode()==0)?R.drawable.muti_home_ne:R.drawable.muti_home_ne_night;
        // The chosen drawable is converted to a Bitmap on the calling thread.
        Bitmap bitmap= BitmapUtils.toBitmap(context.getResources().getDrawable(b));
        // The callback fires before this method returns, and the caller's tag is passed back
        // unchanged so the image can be matched to its request.
        cb.onTaggedBitmap(bitmap,tag);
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
    public void clearCache(boolean b) {

    }

    @Override
    public void freeMemory() {

    }

    @Override
    public void setStatus_indongjie(boolean b) {

    }


    @Override
    public String getTitle() {
        // The title is the localized homepage string, read through the stored context.
        return context.getString(R.string.homepage);
    }

    @Override
    public String getOriginalUrl() {
        return null;
    }

    @Override
    public String getUrl() {
        // The home page is a bundled asset; getUrl, getOutUrl and getRealUrl all yield this same
        // path.
        return "file:///android_asset/pages/homepage.html";
    }

    @Override
    public String getOutUrl(String s) {
        // The argument is ignored; any input maps to the home page asset.
        return "file:///android_asset/pages/homepage.html";
    }

    @Override
    public void findAllAsync(String find) {

    }

    @Override
    public void setFindListener(FindResultListener mcb) {

    }

    @Override
    public void clearMatches() {

    }

    @Override
    public void findNext(boolean b) {

    }


    @Override
    public void stopLoading() {

    }

    @Override
    public void setInitialScale(int i) {

    }

    @Override
    public int getContentHeight() {
        return 0;
    }

    @Override
    public float getMyScrollX() {
        // Gives this view's own horizontal scroll offset widened to float, while getScale and
        // getContentHeight still report 0.
        return this.getScrollX();
    }

    @Override
    public float getScale() {
        return 0;
    }

    @Override
    public void setScale(float k) {

    }


    @Override
    public MySettings getMySetting() {
        // No settings object exists here, so callers must null-check the result.
        return null;
    }

    @Override
    public HitTestResult getMyHitTestResult() {
        return null;
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean canGoBack() {
        // The home page has no history of its own, so back is never possible from it.
        return false;
    }

    @Override
    public boolean canGoForward(ArrayList<Bundle> bundleArrayList) {
        // Forward is possible exactly when the caller's saved list holds at least one Bundle: one
        // entry gives true, an empty list gives false, and a null list throws
        // NullPointerException.
        return bundleArrayList.size()>0;
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onPauseJustVideo(boolean b) {

    }

    @Override
    public void setStatus_indongjiewithmusic(boolean b) {

    }

    @Override
    public BackForwardList copyMyBackForwardList() {
        // No back-forward list is kept; callers receive null.
        return null;
    }

    @Override
    public String getLastUrl() {
        return null;
    }


    @Override
    public void pause() {

    }


    @Override
    public void resumeCurrent(final AlphaAnimation de,WebViewController mContext) {
        browserActivity.addBookmark(((Context)mContext).getString(R.string.homepage));
        browserActivity.shareUrl("file:///android_asset/pages/homepage.html");
    }


    @Override
    public boolean canWebGoForward() {
        // Unlike canGoForward, this consults no list and answers false for every call.
        return false;
    }

    @Override
    public void goForward() {

    }

    @Override
    public void captureLongBitmapAsync(WebContainer.BitmapCallback cb) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public String getWebkey() {
        return null;
    }

    @Override
    public void setTrueouchByUser(boolean ab) {

    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public String getRealUrl() {
        // Delegates to getUrl, so it returns the same asset path.
        return getUrl();
    }

    @Override
    public void captureBitmapAsync(WebContainer.BitmapCallback cb) {

    }

    @Override
    public void addJavascriptInterface(Object object, String string) {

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

    }

    @Override
    public Bitmap getFavicon() {
        // No favicon exists for the asset page, so callers receive null.
        return null;
    }

    @Override
    public boolean isStatus_indongjie() {
        return false;
    }

    @Override
    public void evaluateJavascript(String url, ValueCallback<String> callback) {

    }

    @Override
    public void saveMyState(Bundle outStats) {

    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {

    }

    @Override
    public void loadUrl(String url) {

    }


    @Override
    public VideoView2 getVideoview() {
        // There is no video view; callers receive null.
        return null;
    }

    @Override
    public void restoreMyState(Bundle mBundle) {

    }
}
