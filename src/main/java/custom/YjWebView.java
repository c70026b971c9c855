/*
 * Hosts one browser tab as a stack of child page views, each backed by the UC core or the system
 * WebView core, with a HomeView standing in for the built-in home page. addWeb picks a core from
 * mViewDefaultCore, pauses and hides the current child, and asks the matching pool to load the URL
 * on a new child on top. If the UC path throws, the host is told and the URL is loaded on the
 * system core instead. Most other methods forward to getCurrentChild(), the view on top.
 * goBack(View) walks that page's history and, when none is left, saves the page into removedViews
 * and destroys it so the child below shows; goForward rebuilds pages from those bundles. The tab
 * can also move into a floating overlay window, and several calls read or write the shared
 * BrowserSettings flags for going back, scrolling and forward navigation.
 */
package custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.print.PrintDocumentAdapter;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.alipay.mobile.h5container.api.H5UcReadyCallBack;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.webview.APWebBackForwardList;
import com.geek.thread.GeekThreadPools;
import com.uc.webview.export.WebView;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulewebbase.BaseChromeClient;
import com.norvanex.modulewebbase.DownloadCallback;
import com.norvanex.modulewebbase.HomeView;
import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.WebFloat;
import com.norvanex.modulewebbase.YjWebViewClient;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.BrowserView;
import com.norvanex.modulewebbase.webcontainer.HitTestResult;
import com.norvanex.modulewebbase.webcontainer.VideoView2;
import com.norvanex.modulewebbase.webcontainer.WebContainer;
import com.norvanex.modulewebbase.utils.SearchEngines;
import com.norvanex.modulewebbase.utils.YjWebViewBase;
import com.norvanex.modulewebsys.view.SysInerWebView;
import com.norvanex.modulewebsys.view.SysWebViewManager;
import com.norvanex.modulewebuc.R;
import com.norvanex.modulewebuc.adapter.WebViewManager;
import com.norvanex.modulewebuc.client.ChromeClientBridge;
import com.norvanex.modulewebuc.client.DownloadBridge;
import com.norvanex.modulewebuc.client.UcWebView;
import com.norvanex.modulewebuc.client.WebViewClientBridge;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import xyz.doikki.videoplayer.util.PlayerUtils;

public class YjWebView extends YjWebViewBase {
    /**
     * Width and height for the floating window; a value of 0 or less makes startTinyScreen work
     * out that side from the screen size instead.
     */
    protected int[] mTinyScreenSize = {0, 0};
    /**
     * Holds the URL given to setErrorUrl. getErrorUrl rewrites it in place through extractQuery,
     * and getUrl returns it unchanged when called off the main thread.
     */
    private String url;
    private BaseChromeClient mWebChromeClient = null;
    private YjWebViewClient mWebViewClient = null;
    private DownloadCallback mDownloadListener = null;
    protected AlphaAnimation mAlphaAnimation = null;
    protected AlphaAnimation fmAlphaAnimation = null;
    public boolean shouldClearHis = false;//重新打开网址时需要清屏
    /**
     * Maps a UC child's Android view to its UcWebView wrapper; checkUcHave, removeCurrentView,
     * goBack(View), goForward and destroy find wrappers here by view.
     */
    public Map<View, UcWebView> mChildViewsUc = new HashMap<>();
    private WebFloat mWebFloat;
    private WindowManager mWindowManager;
    private ViewGroup mParent;
    private WindowManager.LayoutParams mWindowParams;
    private boolean mIsTinyScreen = false;
    /**
     * Tab index captured when entering the floating window; -1 until then, and sent as the
     * SELECTPAGE event text on entering and leaving.
     */
    private int mSelectePosition = -1;
    /**
     * Read and written through isIsfinish and setIsfinish; volatile so a write made on one thread
     * is seen by reads on others.
     */
    private volatile boolean isfinish = false;
    private boolean mIsLoading;
    /**
     * Pool for UC-core children, created on the first UC load; removeCurrentView and goBack(View)
     * also use it to destroy UC children.
     */
    private WebViewManager mSysWebPool;
    /**
     * Pool for system-core children (SysInerWebView), also created on first use, either by a
     * system load or by the UC failure fallback.
     */
    private SysWebViewManager mSysInerWebPool;
    private WebJsBridge mInJavaScriptLocalVellaNexObj;
    /**
     * outBlockStatus keeps the last setShouldChargeBlock result (1 allow, 2 deny, 3 neither, 4
     * search-engine host); notifyPageStarted resets both fields to -1.
     */
    int outBlockStatus, shouldOverrideUrlLoading;
    @Override
    public boolean isTinyScreen() {
        return mIsTinyScreen;
    }
    @Override
    public boolean isIsfinish() {
        return isfinish;
    }
    @Override
    public void setIsfinish(boolean isfinish) {
        this.isfinish = isfinish;
    }

    /**
     * Core used by the next addWeb call; starts as UC and is changed by setCore, a non-negative
     * coretag in the constructor, the per-host preference in addCallBackWeb, or the UC failure
     * fallback.
     */
    int mViewDefaultCore = CoreType.UCWEBVIEW.getState();


    /**
     * Self reference set in the constructor; addWeb and addHomeView add and inspect children
     * through it.
     */
    protected YjWebView mYjWebView_this;

    @Override
    public void postDelayed(Runnable runnable, int time) {
        // Schedules on the application-wide Handler from BaseApplication rather than on this
        // view's own queue; the delay is in milliseconds.
        BaseApplication.getInstance().getHandler().postDelayed(runnable, time);
    }

    @Override
    public void setCore(int tag) {
        mViewDefaultCore = tag;
    }

    @Override
    public BrowserView checkUcHave(View view) {
        // Returns the UcWebView wrapper registered for the given child view, or null when the view
        // has no entry in the map.
        if (mChildViewsUc.containsKey(view)) {
            return mChildViewsUc.get(view);
        }
        return null;
    }


    /**
     * Opens a URL as a new child on top of the stack with optional extra headers; a null map is
     * replaced with an empty one so a Referer can still be added to it.
     */
    @Override
    public void addWeb(String extra, Map<String, String> map) {
        // The built-in home page is never loaded into a web view; a HomeView is stacked instead
        // and the UI controller is told the home page opened.
        if (TextUtils.equals(extra, "file:///android_asset/pages/homepage.html")) {
            addHomeView();
            mUIController.onHomePageOpened("file:///android_asset/pages/homepage.html");
            return;
        }
        if (map == null)
            map = new HashMap<>();
        // For an empty container in a host with fewer than two tabs, a HomeView goes in first, so
        // the first real page is not the only child when goBack(View) runs out of history on it.
        if (this.getChildCount() == 0 && ((BrowserHost) mContext).getTabs().size() < 2) {
            HomeView homeView = new HomeView(mContext);
            mYjWebView_this.addView(homeView);
        }
        try {
            // The current http or https page becomes the Referer unless the caller already set
            // one; an exception from the UI controller is swallowed so the load still goes ahead.
            if (!map.containsKey("Referer") && !TextUtils.isEmpty(mUIController.getCurrentUrl()) && mUIController.getCurrentUrl().startsWith("http")) {
                map.put("Referer", mUIController.getCurrentUrl());
            }
        } catch (Exception e) {
        }
        // Scrolling is turned off while the new page is added and turned back on one second later
        // through the shared handler; this runs only when scrolling was on, so an off setting
        // stays off.
        if (BrowserSettings.getInstance().isScrollEnabled()) {
            BrowserSettings.getInstance().setScrollEnabled(false, false);
            BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BrowserSettings.getInstance().setScrollEnabled(true, false);
                }
            }, 1000);
        }
        // The previous child is paused and hidden but stays in the stack, which is what lets
        // goBack(View) return to it later.
        View preView = getCurrentView();
        if (preView != null) {
            getCurrentChild().pause();
            preView.setVisibility(GONE);
        }
        // Runs on a pool thread: stores a screenshot of the current tab in the host's snapshot
        // cache under the tab's key, then drops all saved forward pages, since a newly opened page
        // ends forward navigation.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    BrowserHost browserHost = ((BrowserHost) mContext);
                    browserHost.getSnapshotCache().put(browserHost.getTabs().getCurrentTab().getKey(), browserHost.getScreenshotHelper().capture());
                } catch (Exception e) {
                }

                // Each saved bundle is cleared before the list is emptied, and the shared
                // can-go-forward flag is reset.
                if (removedViews != null) {
                    int len = removedViews.size();
                    for (int k = 0; k < len; k++) {
                        Bundle view = removedViews.get(k);
                        view.clear();
                    }
                    removedViews.clear();
                    BrowserSettings.getInstance().setCanGoForward(false);
                }
            }
        });

        // System-core path: the pool is built and initialised once with the clients, download
        // callback and JS bridge given to the constructor, then loads the URL.
        if (mViewDefaultCore == CoreType.SYSWEBVIEW.getState()) {
            try {
                if (mSysInerWebPool == null) {
                    mSysInerWebPool = new SysWebViewManager(mContext);
                    mSysInerWebPool.init(this, mWebChromeClient, mWebViewClient, mDownloadListener, mInJavaScriptLocalVellaNexObj);
                }
                mSysInerWebPool.loadUrl(extra, map);
                shouldClearHis = true;
                // A URL containing "#back" skips the onLoadUrl notification and only turns
                // automatic image loading back on, unless no-image mode is set.
                if (!TextUtils.isEmpty(extra) && extra.contains("#back")) {
                    MySettings ucWebSettings = getSettings();
                    if (!BrowserSettings.getInstance().isNoImageMode() && ucWebSettings != null && !ucWebSettings.getLoadsImagesAutomatically()) {
                        ucWebSettings.setLoadsImagesAutomatically(true);
                    }

                } else {
                    try {
                        mUIController.onLoadUrl(extra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns here so the UC path below is not tried as well.
            return;
        }

        // UC-core path. On any exception the host gets the message, the default core becomes
        // system and the same URL and headers are loaded on the system pool; that default stays
        // until setCore or the timed reset in addCallBackWeb changes it.
        try {
            if (mSysWebPool == null) {
                mSysWebPool = new WebViewManager(mContext);
                mSysWebPool.init(this, mWebChromeClient, mWebViewClient, mDownloadListener, mInJavaScriptLocalVellaNexObj);
            }
            mSysWebPool.loadUrl(extra, map);
            shouldClearHis = true;
            if (!TextUtils.isEmpty(extra) && extra.contains("#back")) {
                MySettings ucWebSettings = getSettings();
                if (!BrowserSettings.getInstance().isNoImageMode() && ucWebSettings != null && !ucWebSettings.getLoadsImagesAutomatically()) {
                    ucWebSettings.setLoadsImagesAutomatically(true);
                }

            } else {
                try {
                    mUIController.onLoadUrl(extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BrowserHost browserHost = ((BrowserHost) mContext);
            browserHost.onCoreError(e.getMessage());
            mViewDefaultCore = CoreType.SYSWEBVIEW.getState();
            try {
                if (mSysInerWebPool == null) {
                    mSysInerWebPool = new SysWebViewManager(mContext);
                    mSysInerWebPool.init(this, mWebChromeClient, mWebViewClient, mDownloadListener, mInJavaScriptLocalVellaNexObj);
                }
                mSysInerWebPool.loadUrl(extra, map);
                shouldClearHis = true;
                if (!TextUtils.isEmpty(extra) && extra.contains("#back")) {
                    MySettings ucWebSettings = getSettings();
                    if (!BrowserSettings.getInstance().isNoImageMode() && ucWebSettings != null && !ucWebSettings.getLoadsImagesAutomatically()) {
                        ucWebSettings.setLoadsImagesAutomatically(true);
                    }

                } else {
                    mUIController.onLoadUrl(extra);
                }
            } catch (Exception er) {
                er.printStackTrace();
            }
            return;
        }

    }

    @Override
    public boolean getShouldClearHis() {
        // Always returns false, whatever addWeb or setShouldClearHis wrote into the shouldClearHis
        // field.
        return false;
    }

    @Override
    public void addWeb(String murl) {
        // Routed through addCallBackWeb so the per-host core preference and the wait for UC
        // readiness both apply.
        addCallBackWeb(murl, null);
    }

    public void addCallBackWeb(String murl, WebContainer.FindListener findListener) {
        // A site given the system core in the drawer ("core" + host) opens on it in every tab.
        if (murl != null && SharedPrefs.getBoolean("core" + UrlUtils.getHost(murl), false))
            mViewDefaultCore = CoreType.SYSWEBVIEW.getState();
        // On the system core the page is added at once and the default goes back to UC after one
        // second, so the system choice covers this load rather than every later one.
        if (mViewDefaultCore == CoreType.SYSWEBVIEW.getState()) {
            addWeb(murl, null);
            // the drawer's core switch reads the page's choice from the core map
            BrowserSettings.getInstance().putCore(UrlUtils.getHost(murl), getKey());
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewDefaultCore = CoreType.UCWEBVIEW.getState();
                }
            }, 1000);
            if (findListener != null)
                findListener.onFind(null);
            return;
        }
        Log.e("usIsReady", "start");
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        // The page is added only after H5Service answers. The boolean is only logged, so the page
        // is added whether it is true or false. findListener always receives null, after the page
        // is added. Without the H5 container (no UC core) it goes on at once: addWeb then falls
        // back to the system core.
        H5UcReadyCallBack onReady = new H5UcReadyCallBack() {
            @Override
            public void usIsReady(boolean s) {
                Log.e("usIsReady", s + "");
                addWeb(murl, null);
                if (findListener != null)
                    findListener.onFind(null);
            }
        };
        if (h5Service != null) h5Service.ucIsReady(onReady); else onReady.usIsReady(false);
    }

    @Override
    public VideoView2 getVideoview() {
        return getCurrentChild().getVideoview();
    }

    @Override
    public View getView() {
        return this;
    }


    public Bitmap getFavicon() {
        return getCurrentChild().getFavicon();


    }

    @Override
    public String getCookie(String url) {
        // Starts as "" so a failure in either branch still returns an empty string; the store is
        // picked by the visible child's core, and each store is flushed before it is read.
        String result = "";
        try {
            if (getCurrentChild().getCore() == CoreType.UCWEBVIEW.getState()) {
                CookieHelper helper = CookieHelper.getInstance();
                helper.flush();
                result = helper.getCookie(url);
            } else {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.flush();
                result = cookieManager.getCookie(url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setCookie(String cookies, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // A ';' segment without '=' is skipped. Only the first '=' splits, so
        // "t=a=b" stores key "t" and value "a=b". A space after ';' stays in the key. Cookies are
        // set on the URL's domain.
        String[] split = cookies.split(";");
        for (int i = 0; i < split.length; i++) {
            int position = split[i].indexOf("=");
            if (position < 0) continue;
            String key = split[i].substring(0, position);
            String value = split[i].substring(position + 1, split[i].length());
            String ydCookie = key + "=" + value;
            cookieManager.setCookie(UrlUtils.getDomain(url), ydCookie);
        }
        // A single flush after all pairs are set writes them out together.
        cookieManager.flush();
    }

    @Override
    public boolean isStatus_indongjie() {
        return getCurrentChild().isStatus_indongjie();
    }

    @Override
    public boolean isSameUrl(String murl) {
        // Case-insensitive match against getUrl(), which off the main thread returns the stored
        // url field instead of asking the child; a null argument never matches.
        if (murl != null)
            return murl.equalsIgnoreCase(getUrl());
        return false;
    }

    @Override
    public void evaluateJavascript(String url, ValueCallback<String> valueCallback) {
        getCurrentChild().evaluateJavascript(url, valueCallback);
    }

    /**
     * 退出小窗播放
     */
    public void stopTinyScreen() {
        // Does nothing unless the floating window is showing. The overlay window is removed, and
        // this view is taken out of the float's gesture layout.
        if (!mIsTinyScreen) return;
        mIsTinyScreen = false;
        if (mWebFloat != null) {
            if (mWindowManager != null) {
                mWindowManager.removeView(mWebFloat);
            }
            ((ViewGroup) mWebFloat.findViewById(R.id.gesture_layout)).removeView(this);
        }

        // The saved tab index is posted so that tab is selected again, then the hosting activity
        // class is started with FLAG_ACTIVITY_BROUGHT_TO_FRONT; a non-Activity context only gets a
        // failure toast.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "" + mSelectePosition));
        Context context = getContext();
        if (context instanceof Activity) {
            Intent mIntent = new Intent(com.norvanex.modulebase.globalvariable.BaseApplication.getInstance(), context.getClass());
            mIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            getContext().startActivity(mIntent);
        } else {
            Toast.makeText(context, "悬浮播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same teardown as stopTinyScreen without bringing the activity forward; destroy calls it.
     * synchronized makes concurrent calls on this instance run one after another.
     */
    public synchronized void stopTinyScreenBack() {
        if (!mIsTinyScreen) return;
        mIsTinyScreen = false;
        if (mWebFloat != null) {
            if (mWindowManager != null) {
                mWindowManager.removeView(mWebFloat);
            }
            ((ViewGroup) mWebFloat.findViewById(R.id.gesture_layout)).removeView(this);
        }

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "" + mSelectePosition));
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection with the calling uid and this
     * package. Returns true only for MODE_ALLOWED among real answers, and also true when
     * reflection throws or below KitKat, so the permission counts as granted in those cases.
     */
    private boolean checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int property = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                if (AppOpsManager.MODE_ALLOWED == property) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void startTinyScreen() {
        // A second float is refused with a toast while one is already showing.
        if (mIsTinyScreen) {
            ToastUtils.showLongToast(mContext, R.string.shouldnewtab);
            return;
        }

        //检查window权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Marshmallow the overlay permission is checked directly; without it the system
            // settings screen for this package opens and the method returns, so the float must be
            // started again after granting. Older versions ask checkOp with op 24.
            if (!Settings.canDrawOverlays(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                getContext().startActivity(intent);
                return;
            }
        } else {
            if (!checkOp(getContext(), 24)) {
                Toast.makeText(getContext(), "进入设置页面失败,请手动开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        mWindowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowParams = new WindowManager.LayoutParams();
        // 类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
            // TYPE_PHONE.
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // 设置flag
        int flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The window never takes key focus, so keyboard input stays with the app behind it, and
        // touches outside it are still reported.
        mWindowParams.flags = flags;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 悬浮窗默认显示以左上角为起始坐标
        mWindowParams.x = 0;
        // 悬浮窗的初始位置
        mWindowParams.y = 0;

        // 悬浮窗的宽
        int width = mTinyScreenSize[0];
        // Default width is half the screen width on large screens and 80% otherwise; a 1080 px
        // wide phone gives (int)(1080 * 0.8) = 864 px.
        if (width <= 0) {
            float rate = AppUtils.isLargeScreen(mContext) ? 0.5f : 0.8f;
            width = (int) (PlayerUtils.getScreenWidth(getContext(), false) * rate);
        }

        // 悬浮窗的高
        int height = mTinyScreenSize[1];
        // Default height is half the screen height, so a 2400 px tall screen gives 1200 px.
        if (height <= 0) {
            height = PlayerUtils.getScreenHeight(getContext(), false) / 2;
        }

        mWindowParams.width = width;
        mWindowParams.height = height;

        // WebFloat handles dragging; onMove writes the new position into the shared mWindowParams
        // and relayouts the window, and onHide leaves float mode through stopTinyScreen.
        mWebFloat = new WebFloat(getContext(), mWindowParams, mWindowManager);
        //悬浮窗移动监听
        mWebFloat.setCallback(new WebFloat.ControllerCallback() {
            @Override
            public void onMove(int x, int y) {
                mWindowParams.x = x;
                mWindowParams.y = y;
                mWindowManager.updateViewLayout(mWebFloat, mWindowParams);
            }

            @Override
            public void onHide() {

                stopTinyScreen();
            }
        });
        // This view leaves its normal parent before going into the float, and mParent keeps that
        // parent. Reading the tab index is best effort: on failure mSelectePosition keeps its
        // previous value.
        mParent = ((ViewGroup) getParent());
        mParent.removeView(this);
        try {
            mSelectePosition = ((BrowserHost) mContext).getTabs().getCurrentIndex();
        } catch (Exception e) {

        }
        // The flag is set and the event posted before the window is added; the catch below undoes
        // both and removes the view if adding fails.
        mIsTinyScreen = true;
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "" + mSelectePosition));

        // This view goes in at index 0 of the float's gesture layout, below any other children
        // there, and only then is the float window added.
        try {
            ((ViewGroup) mWebFloat.findViewById(R.id.gesture_layout)).addView(this, 0);
            mWindowManager.addView(mWebFloat, mWindowParams);
        } catch (Exception r) {
            ((ViewGroup) mWebFloat.findViewById(R.id.gesture_layout)).removeView(this);
            mIsTinyScreen = false;
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "" + mSelectePosition));
            Toast.makeText(getContext(), "悬浮播放失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The page is resumed, and a blank tab or the home page loads the URL from
        // ApiUrls.solightUrl() so the float shows a page.
        resume();
        if (TextUtils.isEmpty(getUrl()) || TextUtils.equals(getUrl(), "file:///android_asset/pages/homepage.html")) {
            loadUrl(ApiUrls.solightUrl());
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * An empty container first gets a page through addWeb(""), which on the UC core waits for the
     * ready callback; the state is then restored into whichever child is on top when this line
     * runs.
     */
    public void restoreState(Bundle mBundle) {
        if (getChildCount() == 0)
            addWeb("");
        getCurrentChild().restoreMyState(mBundle);

    }

    @Override
    public void saveState(Bundle bundle) {
        getCurrentChild().saveMyState(bundle);
    }


    /**
     * Clears session and persistent cookies in both the UC core's cookie store and the platform
     * CookieManager; the UC callbacks ignore their results, and CookieSyncManager gets an instance
     * before it is asked to sync.
     */
    @Override
    public void clearAllCookies() {
        try {

            com.uc.webview.export.CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {

                }
            });
            com.uc.webview.export.CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {

                }
            });

            CookieSyncManager.createInstance(com.norvanex.modulebase.globalvariable.BaseApplication.getInstance());
            CookieManager.getInstance().removeSessionCookie();// 移除
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().startSync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void saveWebArchive(String path) {
        getCurrentChild().saveWebArchive(path);
    }

    @Override
    public void incognito(int type) {

        // Does nothing on the home page or with no child. type 2 turns DOM storage, database, app
        // cache and cookies off (active ends up false); any other value turns them on. Turning
        // them off also wipes platform cookies.
        if (checkIsHomePage() || getCurrentChild() == null)
            return;
        boolean active = (type == 2) ? true : false;
        active = !active;
        MySettings settings = getSettings();
        if (settings != null) {
            settings.setDomStorageEnabled(active);
            settings.setDatabaseEnabled(active);
            settings.setAppCacheEnabled(active);
        }
        com.uc.webview.export.CookieManager.getInstance().setAcceptCookie(active);
        // Below Lollipop the CookieSyncManager instance has to exist and sync for cookie changes
        // to be written.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext);
            CookieSyncManager.getInstance().startSync();
        }
        if (!active) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(com.norvanex.modulebase.globalvariable.BaseApplication.getInstance());
                CookieManager.getInstance().removeSessionCookie();// 移除
                CookieManager.getInstance().removeAllCookie();
                CookieManager.getInstance().flush();
            } else {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            }
        }
    }

    public void loadUrl(String url, Map<String, String> header) {
        getCurrentChild().loadUrl(url, header);
    }

    @Override
    public void animVisiable(int visiable) {
        // Returns early when already in the requested state. Fade-in takes 1000 ms. Fade-out takes
        // 300 ms when created here, but goBack(View) may have created the shared mAlphaAnimation
        // first with 200 ms, and that duration is then kept.
        if (getVisibility() == visiable) return;
        if (visiable == View.VISIBLE) {
            if (fmAlphaAnimation == null) {
                fmAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                fmAlphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            }
            fmAlphaAnimation.setDuration(1000);
            startAnimation(fmAlphaAnimation);
        } else {
            if (mAlphaAnimation == null) {
                mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                mAlphaAnimation.setDuration(300);
                mAlphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            }
            startAnimation(mAlphaAnimation);
        }
        setVisibility(visiable);
    }

    @Override
    public void loadJs(String js) {
        // No script runs on an empty URL or the home page. Below KitKat the string is passed to
        // loadUrl; from KitKat it is evaluated only when called on the main thread, otherwise
        // dropped, and its result is ignored.
        try {
            if (TextUtils.isEmpty(getUrl()) || getUrl().equals("file:///android_asset/pages/homepage.html"))
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl(js);
        } else {
            if (Thread.currentThread() == Looper.getMainLooper().getThread())
                evaluateJavascript(js,
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
        }
    }

    @Override
    public boolean getWebTop() {
        return getCurrentChild().getIsTop();
    }

    @Override
    public void voiceCtrol(String command9527) {
    }

    public PrintDocumentAdapter createPrintDocumentAdapter(String jobName) {
        return getCurrentChild().createPrintDocumentAdapter(jobName);
    }

    @Override
    public String getUA() {
        return getCurrentChild().getUserAgentString();
    }

    public int getCHeight() {
        return getCurrentChild().getHeight();

    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {


        getCurrentChild().addJavascriptInterface(object, name);
    }

    @Override
    public void reload() {
        getCurrentChild().reload();
    }

    @Override
    public void clearHistory() {
        getCurrentChild().clearHistory();
    }

    @Override
    public void setShouldClearHis(boolean tag) {
        shouldClearHis = tag;
    }

    /**
     * Takes the history URL as Object: a non-String makes the cast throw and the load is skipped
     * without notice, while null passes through to the String overload.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, Object objectHis) {
        String historyUrl = null;
        try {
            historyUrl = (String) objectHis;
            loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        } catch (Exception e) {
        }
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        getCurrentChild().loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // The base URL is also kept as the stored url that getUrl and getErrorUrl read.
        setErrorUrl(baseUrl);
    }

    public void postUrl(String url, byte[] postData) {
        getCurrentChild().postUrl(url, postData);
    }

    @Override
    public void setScale(float dp) {
        getCurrentChild().setScale(dp);
    }

    /**
     * Decodes the whole array; BitmapFactory returns null for bytes it cannot decode.
     */
    public static Bitmap getBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] getBytes(Bitmap mBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at JPEG quality 50. While the result is above 80 KB (length / 1024 > 80, so
        // 82,944 bytes or more), it recompresses at 40, 30, 20 and so on. It stops after quality 0
        // even if the result is still larger.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        int options = 80 / 2;
        while (baos.toByteArray().length / 1024 > 80 && options >= 0) {
            baos.reset();//重置baos即清空baos
            mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        return baos.toByteArray();
    }

    /**
     * A UC child is found through mChildViewsUc by its view and handed to the UC pool; a system
     * child is the BrowserView itself and goes to the system pool. Children with other cores stay
     * in place.
     */
    @Override
    public void removeCurrentView() {
        BrowserView browserView = getCurrentChild();

        if (browserView != null) {
            if (browserView.getCore() == CoreType.UCWEBVIEW.getState()) {
                UcWebView ucWebView = mChildViewsUc.get(getCurrentView());
                mSysWebPool.destroyWebView(this, ucWebView);
            } else if (browserView.getCore() == CoreType.SYSWEBVIEW.getState()) {
                mSysInerWebPool.destroyWebView(this, (SysInerWebView) browserView);
            }
        }


    }

    public void setWebViewTransport(YjWebView webView, Object msg) {
        getCurrentChild().setWebViewTransport(webView, msg);


    }

    /**
     * Does nothing when a HomeView is already on top. Otherwise the current child is hidden but
     * kept, saved forward pages are cleared, onPausewithmusic is called, and a new HomeView is
     * stacked on top.
     */
    @Override
    public void addHomeView() {
        if (mYjWebView_this.getCurrentChild() != null && mYjWebView_this.getCurrentChild().getClass() == HomeView.class)
            return;
        if (mYjWebView_this.getCurrentChild() != null) {
            mYjWebView_this.getCurrentChild().setVisibility(GONE);
        }
        if (removedViews != null) {
            int len = removedViews.size();
            for (int k = 0; k < len; k++) {
                Bundle view = removedViews.get(k);
                view.clear();
            }
            removedViews.clear();
        }
        onPausewithmusic();
        HomeView homeView = new HomeView(mContext);
        mYjWebView_this.addView(homeView);

    }

    @Override
    public int getProgress() {
        return getCurrentChild().getProgress();
    }

    public String getStartHost() {
        return getCurrentChild().getStarthost();
    }

    /**
     * Stores a deferred URL and title in the base class fields; getDalyLoad and getDalyLoadTitle
     * return them unchanged.
     */
    @Override
    public void setDalyLoad(String dangerEXTRA, String title) {
        mExtra = dangerEXTRA;
        mExtra_title = title;
    }

    @Override
    public void addYjSearchView(String value) {
    }

    @Override
    public String getDalyLoad() {
        return mExtra;
    }

    @Override
    public String getDalyLoadTitle() {
        return mExtra_title;
    }

    @Override
    public void addAdNum() {
        getCurrentChild().addAdNum();
    }

    @Override
    public void initializePreferences(Context context) {

    }

    @Override
    public void setTag(int tag) {

    }

    /**
     * The clients, download callback and JS bridge are stored and later passed to each pool on its
     * first init; a negative coretag keeps the UC default.
     */
    public YjWebView(Context context, BaseChromeClient webChromeBaseClient, YjWebViewClient webViewBaseClient, DownloadCallback webViewBaseListener, WebJsBridge js, int coretag) {
        super(context);
        mYjWebView_this = this;
        mWebChromeClient = webChromeBaseClient;
        mWebViewClient = webViewBaseClient;
        mDownloadListener = webViewBaseListener;
        initWebView(context);
        mInJavaScriptLocalVellaNexObj = js;
        if (coretag >= 0) {
            mViewDefaultCore = coretag;
        }

    }

    /**
     * Returns only the host part of getUrl(), without port or path, and "" when that is not a
     * valid absolute URL, as with an empty string.
     */
    public String getHost() {
        String myurl = getUrl();
        try {
            URL turl = new URL(myurl);
            //返回主机
            return turl.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the child only on the main thread; any other thread gets "".
     */
    @Override
    public String getRealUrl() {
        String url = "";
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            url = getCurrentChild().getRealUrl();
        }
        return url;
    }

    /**
     * On the main thread the child builds the URL from getErrorUrl(), which also rewrites the
     * stored url field; other threads get that field as it stands, possibly in its rewritten form.
     */
    @Override
    public String getUrl() {
        String httpUrl = "";
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            try {
                httpUrl = getCurrentChild().getOutUrl(getErrorUrl());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            httpUrl = url;
        }
        return httpUrl;
    }


    @Override
    public String getSearchTitle() {
        String result = "";
        result = getUrl();
        try {
            if (result.startsWith("http://127.0.0.1") && result.contains("files/crx"))
                return "yujiancrx://settle";
            result = com.norvanex.modulesearch.utils.UrlUtils.extractQuery(result, mContext);

        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    /**
     * True only when there is at least one child and the one on top has the system, X5 or UC core;
     * a HomeView, any other core or an exception gives false.
     */
    @Override
    public boolean checkIsWeb() {
        try {
            int N = getChildCount();
            if (N == 0) return false;
            try {
                BrowserView browserView = getCurrentChild();
                if (browserView.getCore() == CoreType.SYSWEBVIEW.getState()) {
                    return true;
                }
                if (browserView.getCore() == CoreType.X5WEBVIEW.getState()) {
                    return true;
                }
                if (browserView.getCore() == CoreType.UCWEBVIEW.getState()) {
                    return true;
                }

            } catch (Exception es) {
                es.printStackTrace();
            }
        } catch (Exception s) {
        }
        return false;
    }

    /**
     * Not a plain getter: the stored url is replaced with extractQuery's result, or with "" if
     * that throws, so each call applies extractQuery again to the previous result.
     */
    @Override
    public String getErrorUrl() {
        try {
            url = com.norvanex.modulesearch.utils.UrlUtils.extractQuery(url, mContext);
        } catch (Exception e) {
            url = "";
        }
        return url;
    }

    /**
     * A new page is first added through addWeb with a null URL, then the window transport is
     * handed to whichever child is on top afterwards.
     */
    @Override
    public void setWebViewTransport(WebContainer webcontainer, Object webViewTransport) {
        addWeb(null, null);
        getCurrentChild().setWebViewTransport(webcontainer, webViewTransport);

    }

    @Override
    public void setErrorUrl(String murl) {
        this.url = murl;
    }

    @Override
    public MySettings getSettings() {


        return getCurrentChild().getMySetting();
    }


    public void setInitialScale(int i) {
        getCurrentChild().setInitialScale(i);
    }


    @Override
    public int getContentHeight() {
        return getCurrentChild().getContentHeight();

    }

    @Override
    public float getScale() {
        return getCurrentChild().getScale();
    }


    public HitTestResult getMyHitTestResult() {
        return getCurrentChild().getMyHitTestResult();
    }

    @Override
    public void onResume() {
        getCurrentChild().onResume();
    }

    /**
     * True when more than one child is stacked, since goBack(View) can pop the top one, or when
     * the child on top has its own history.
     */
    @Override
    public boolean canGoBack() {
        //还有大于1说明还有回退处
        if (getChildCount() > 1 || getCurrentChild().canGoBack())
            return true;
        return false;
    }

    @Override
    public void goBack() {
    }

    @Override
    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * -1 marks both block fields as not yet worked out for the new page.
     */
    @Override
    public void notifyPageStarted() {
        mIsLoading = true;
        shouldOverrideUrlLoading = -1;
        outBlockStatus = -1;
    }

    @Override
    public void notifyPageFinished(String url) {
        mIsLoading = false;
    }

    @Override
    public int shouldChargeBlock() {
        return outBlockStatus;
    }

    /**
     * Search-engine hosts get 4 without a PowerDao lookup. Otherwise deny gives 2, allow gives 1,
     * and any other status, null included, gives 3. The value is stored for shouldChargeBlock and
     * also returned.
     */
    @Override
    public int setShouldChargeBlock(String singledianHost) {

        boolean isE = SearchEngines.getInstance(mContext).containsHost(singledianHost);
        if (isE) {
            outBlockStatus = 4;
            return 4;
        }

        PowerBean.Status outStatus = PowerDao.getStatus(singledianHost);

        if (outStatus == PowerBean.Status.deny) {
            outBlockStatus = 2;
        } else if (outStatus == PowerBean.Status.allow) {
            outBlockStatus = 1;
        } else
            outBlockStatus = 3;
        return outBlockStatus;
    }

    /**
     * Reads the going-back latch that goBack(View) sets; it lives in the BrowserSettings
     * singleton, so it is shared by all containers.
     */
    @Override
    public boolean ingoback() {
        return BrowserSettings.getInstance().isGoingBack();
    }

    /**
     * Leaves float mode first so this view is out of the overlay window, then destroys each child
     * whose core is X5, UC or system, finding the wrapper in mChildViewsUc when the child itself
     * is not a BrowserView. An exception ends the loop, but removeAllViews still runs.
     */
    @Override
    public void destroy() {
        if (isTinyScreen()) {
            stopTinyScreenBack();
        }
        try {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View views = getChildAt(i);
                if (views instanceof BrowserView) {
                    BrowserView webView = (BrowserView) getChildAt(i);
                    UcWebView ucWebView = mChildViewsUc.get(views);
                    if (webView.getCore() == CoreType.X5WEBVIEW.getState() || webView.getCore() == CoreType.UCWEBVIEW.getState() || webView.getCore() == CoreType.SYSWEBVIEW.getState()) {
                        webView.destory();
                    }
                } else {
                    BrowserView webView = mChildViewsUc.get(views);
                    if (webView != null) {
                        if (webView.getCore() == CoreType.X5WEBVIEW.getState() || webView.getCore() == CoreType.UCWEBVIEW.getState() || webView.getCore() == CoreType.SYSWEBVIEW.getState()) {
                            webView.destory();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeAllViews();
    }


    public interface ScrollListener {
        void onScroll(YjWebView webView, int x, int y, int oldx, int oldy);
    }


    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }


    public void setWebChromeClient(BaseChromeClient baseChromeClient) {
    }


    public void setWebViewClient(YjWebViewClient baseWebViewClient) {
    }


    @Override
    public void setLayerType(int layerType, Paint paint) {

    }

    public String getLastUrl() {
        return getCurrentChild().getLastUrl();
    }

    public synchronized void goBack(View view) {
        try {
            // A 500 ms latch in BrowserSettings ignores repeated back presses; the delayed
            // runnable on the shared handler clears it.
            boolean goingBack = BrowserSettings.getInstance().isGoingBack();
            if (goingBack) {
                return;
            }
            BrowserSettings.getInstance().setGoingBack(true);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    BrowserSettings.getInstance().setGoingBack(false);
                }
            }, 500);
            setTouchByUser(false);
            int N = getChildCount();
            BrowserView childView = getCurrentChild();
            if (childView.getCore() == CoreType.UCWEBVIEW.getState()) {
                if (getCurrentChild().getVideoview() != null)
                    getCurrentChild().getVideoview().exitFullScreen();
                // The wrapper is looked up by the view passed in, not by the child on top.
                UcWebView ucWebView = mChildViewsUc.get(view);

                // Counts the steps back: 1, plus one for each about:blank entry directly before
                // the current one. History [A, about:blank, about:blank, C] at index 3 gives 3
                // steps, which is not 3 + 1, so the page goes back to A.
                APWebBackForwardList webBackForwardList = ucWebView.getApWebView().copyBackForwardList();//建构历史如果没有可以跳转，就直接摧毁
                int gobackstep = 0, initsize = 0;
                if (webBackForwardList != null) {
                    int currentIndex = initsize = webBackForwardList.getCurrentIndex();
                    if (currentIndex > 0) {
                        gobackstep = 1;
                        for (int i = initsize - 1; i >= 0; i--) {
                            //这种空历史记录要跳过
                            if (TextUtils.equals("about:blank", webBackForwardList.getItemAtIndex(i).getUrl()))
                                gobackstep++;
                            else
                                break;
                        }

                    }
                }
                // No usable history means index 0, no list, or every earlier entry is about:blank
                // (steps equal index + 1); [about:blank, B] at index 1 gives 2 = 1 + 1. The page
                // is then popped, but only when more than one child is stacked.
                if (initsize == 0 || gobackstep == initsize + 1) {
                    if (N > 1) {
                        try {
                            if (mAlphaAnimation == null) {
                                mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                mAlphaAnimation.setDuration(200);
                                mAlphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                            }
                            // The page fades out over 200 ms; after 200 ms its state goes to the
                            // front of removedViews for goForward, it is destroyed through the UC
                            // pool, and the child below is shown.
                            view.startAnimation(mAlphaAnimation);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bundle bundle = new Bundle();
                                        UcWebView current = ucWebView;
                                        if (current != null) {
                                            current.saveMyState(bundle);
                                            removedViews.add(0, bundle);
                                            mSysWebPool.destroyWebView(YjWebView.this, ucWebView);
                                        }

                                    } catch (Exception er) {

                                    }

                                    resumeCurrent();
                                }
                            }, 200);

                            // The last entry of the client's loadedUrls is dropped with the popped
                            // page; goForward appends one again when it rebuilds a page.
                            try {
                                if (mWebViewClient.loadedUrls.size() > 0) {
                                    mWebViewClient.loadedUrls.remove(mWebViewClient.loadedUrls.size() - 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    // Goes back inside the page by the counted steps; leaving video fullscreen and
                    // enabling forward navigation happen on a pool thread.
                    ucWebView.getApWebView().goBackOrForward(-gobackstep);
                    resumeCurrent();
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ucWebView.getVideoview().exitFullScreen();
                            } catch (Exception e) {
                            }
                            BrowserSettings.getInstance().setCanGoForward(true);
                        }
                    });
                }

            } else if (childView.getCore() == CoreType.SYSWEBVIEW.getState()) {

                // System pages use their own history. When it is empty and more than one child is
                // stacked, the page is cleared and destroyed after 50 ms; its state is not added
                // to removedViews, so goForward cannot rebuild it.
                SysInerWebView sysweb = (SysInerWebView) childView;
                if (childView.canGoBack()) {
                    sysweb.goBack();
                    resumeCurrent();
                } else {
                    if (N > 1) {
                        try {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sysweb.clearHistory();
                                    mSysInerWebPool.destroyWebView(YjWebView.this, sysweb);
                                    resumeCurrent();
                                }

                            }, 50);
                            try {
                                if (mWebViewClient.loadedUrls.size() > 0) {
                                    mWebViewClient.loadedUrls.remove(mWebViewClient.loadedUrls.size() - 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } else if (checkIsHomePage()) {
                //可能上一页也是homepage
                mYjWebView_this.removeView(view);
                // After the given view is removed, another HomeView on top is handed to the
                // no-argument goBack; otherwise the child now on top is resumed.
                if (checkIsHomePage()) {
                    goBack();
                } else {
                    resumeCurrent();
                }
            }
            ((BrowserHost) mContext).onProgressChanged(100);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Shows the child now on top and lets it resume with fmAlphaAnimation, which stays null until
     * animVisiable has faded in once. Then, on a pool thread, the page is marked finished, the UI
     * controller gets the URL and the safe icon is updated; the title is updated on the calling
     * thread.
     */
    protected void resumeCurrent() {


        BrowserView showChild = getCurrentChild();
        try {
            setIsfinish(false);
            showChild.setVisibility(VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        showChild.resumeCurrent(fmAlphaAnimation, mUIController);
        String httpUrl = getUrl();
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                notifyPageFinished(httpUrl);
                mUIController.onUrlChanged(httpUrl);
                SearchEngines.getInstance(mContext).updateSafeIcon(httpUrl);
            }
        });
        ((BrowserHost) mContext).updateTitle(getTitle(), httpUrl);
    }

    /**
     * Forward history inside the page is used first. Otherwise the top child is hidden and the
     * front bundle of removedViews is rebuilt as a new UC child: registered in mChildViewsUc,
     * restored, stacked, set to night mode when needed, given the bridge clients and JS interface,
     * and its URL appended to loadedUrls.
     */
    @Override
    public void goForward() {
        try {
            BrowserView browserView = getCurrentChild();

            if (browserView.canWebGoForward()) {
                browserView.goForward();
                return;
            }
            getCurrentChild().setVisibility(GONE);
            View webView = null;
            if (removedViews != null && removedViews.size() > 0) {
                Bundle bundle = removedViews.get(0);
                // A bundle tagged 8023 is handed to goForWordYjsearch instead of being rebuilt as
                // a web page.
                if (bundle != null && bundle.getInt("tag") == 8023) {
                    goForWordYjsearch(bundle);
                    return;
                }
                UcWebView tempx5WebView = new UcWebView(this, mContext, null);
                webView = tempx5WebView.getUcWebView();
                mChildViewsUc.put(webView, tempx5WebView);
                tempx5WebView.restoreMyState(bundle);
                addView(webView);
                if (BaseApplication.getInstance().isNightMode())
                    tempx5WebView.setDayOrNight(false);
                tempx5WebView.getApWebView().setDownloadListener(new DownloadBridge(mYjWebView_this, mDownloadListener));
                tempx5WebView.getApWebView().setWebChromeClient(new ChromeClientBridge(mYjWebView_this, tempx5WebView, mWebChromeClient));
                ((WebView) webView).setWebViewClient(new WebViewClientBridge(mYjWebView_this, tempx5WebView, mWebViewClient));
                tempx5WebView.addJavascriptInterface(mInJavaScriptLocalVellaNexObj, "JSInterface");
                mWebViewClient.loadedUrls.add(tempx5WebView.getUrl());
                // The bundle is removed only after the page is built, so a failure above leaves it
                // in place for the next attempt.
                removedViews.remove(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every path except the two early returns; when there was nothing to restore, it
        // shows the just-hidden child again.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeCurrent();
            }
        }, 300);
    }

    public void goForwardSys() {
    }

}
