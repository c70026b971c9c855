/*
 * A WebView subclass that implements the app's ParentWebView and BrowserView contracts on top of
 * the system engine. It sets up the engine settings during construction. Long presses go either to
 * a hosting OnSelectItemListener or into an injected element-selection script, and page snapshots
 * come from the drawing cache or from drawing into a new bitmap. A freeze flag drives pause and
 * resume. Freezing stops page media, turns JavaScript off and pauses the view. A close freeze also
 * saves state into mBundle and loads a blank page; the next unfreeze restores that page and
 * reinstalls the clients remembered by the setWebChromeClient and setWebViewClient overrides.
 * Touch points recorded in onInterceptTouchEvent feed the long-press handlers, and the
 * VideoPlayerController field receives the scroll, reload, pause and destroy events.
 */
package com.norvanex.modulewebsys.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.modulebase.file.AppGsonHolder;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebbase.utils.WebViewController;
import com.norvanex.modulewebbase.webcontainer.BackForwardList;
import com.norvanex.modulewebbase.webcontainer.BrowserView;
import com.norvanex.modulewebbase.webcontainer.OnSelectItemListener;
import com.norvanex.modulewebbase.webcontainer.ParentWebView;
import com.norvanex.modulewebbase.webcontainer.VideoView2;
import com.norvanex.modulewebbase.webcontainer.WebContainer;
import com.norvanex.modulewebsys.R;
import com.norvanex.modulewebsys.view.adapter.VideoPlayerController;
import com.norvanex.modulewebsys.view.adapter.WebViewAdapterFactory;

import java.util.ArrayList;

public class SysInerWebView extends FastScrollWebView implements ParentWebView, BrowserView {

    /**
     * Fallback title set through setTitle. getTitle uses it only when the engine's own title is
     * empty or "about:blank".
     */
    private String mtitle = "";
    /**
     * Host of the current URL, recorded by resumeCurrent through UrlUtils.getHost and read back
     * through getStarthost.
     */
    private String starthost = "";
    /**
     * Counter raised by addAdNum, read by getAdNum and reset to zero by cleatAdNum.
     */
    private int adnum = 0;

    /**
     * Plain stored value: setScale and getScale only hold it, and nothing in this class applies it
     * to the page zoom.
     */
    public float scale = 1.0f;
    /**
     * Set only in the three-argument constructor, to the construction time in milliseconds as a
     * decimal string. The Context-only constructor delegates there, so it gets a key; the
     * two-argument constructor leaves this null.
     */
    private String webkey;

    /**
     * Container handed to the three-argument constructor. It is null when the view is built
     * through the Context-only constructor.
     */
    private WebContainer mWebView;

    @Override
    public void restoreMyState(Bundle bundle) {
        // Calls the engine's restoreState directly, so the Bundle has to come from saveState or
        // saveMyState on a WebView.
        super.restoreState(bundle);
    }

    @Override
    public String getStarthost() {
        return starthost;
    }

    public void setStarthost(String starthost) {
        this.starthost = starthost;
    }

    @Override
    public void addAdNum() {
        adnum++;
    }

    @Override
    public int getAdNum() {
        return adnum;
    }


    @Override
    public float getScale() {
        return this.scale;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public com.norvanex.modulewebbase.webcontainer.HitTestResult getMyHitTestResult() {
        // The engine's hit test describes the element under the last touch. The adapter factory
        // converts it into the app's engine-neutral HitTestResult type.
        WebView.HitTestResult webViewHitTestResult = getHitTestResult();
        return WebViewAdapterFactory.getInstance().wrapHitTestResult(webViewHitTestResult);
    }

    @Override
    public MySettings getMySetting() {
        // A new MySettings wrapper around the same WebSettings object is made on each call.
        return WebViewAdapterFactory.getInstance().wrapSettings(getSettings());
    }

    @Override
    public boolean canGoForward(ArrayList<Bundle> removeView) {
        // A non-empty removeView list counts as forward history even when the engine has none. For
        // example, one saved Bundle gives true. An empty list falls back to the engine's own
        // answer. The list must not be null.
        if (removeView.size() > 0) {
            return true;
        }
        return super.canGoForward();
    }

    /**
     * Only stored and returned through setMurl and getMurl; no other member of this class reads
     * it.
     */
    private String murl = "";

    public String getMurl() {
        return murl;
    }

    public void setMurl(String murl) {
        this.murl = murl;
    }

    @Override
    public boolean isTrueouchByUser() {
        // onInterceptTouchEvent sets this to true on every ACTION_DOWN. Only setTrueouchByUser
        // sets it back to false.
        return trueouchByUser;
    }

    @Override
    public void setTrueouchByUser(boolean trueouchByUser) {
        this.trueouchByUser = trueouchByUser;
    }

    @Override
    public String getRealUrl() {
        // Returns the engine's current URL as it is. getOutUrl is the variant that falls back to
        // the original URL.
        return getUrl();
    }

    @Override
    public void captureBitmapAsync(final WebContainer.BitmapCallback callback) {
        try {
            // Paints a gray background that matches the night-mode setting so that transparent
            // page areas show in the snapshot. The background goes back to transparent after the
            // callback runs.
            if (BaseApplication.getInstance().isNightMode())
                setBackgroundColor(mContext.getResources().getColor(R.color.nightgray));
            else
                setBackgroundColor(mContext.getResources().getColor(R.color.daygray));
            // The 300 ms delay on the app handler gives the view time to redraw with the new
            // background before the cache is built.
            BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setDrawingCacheEnabled(true);
                        buildDrawingCache();

                        // 获取位图
                        Bitmap b1 = getDrawingCache();
                        // destroyDrawingCache recycles this bitmap after the call returns, so a
                        // callback that needs the pixels later must copy them inside onBitmap.
                        callback.onBitmap(b1);

                        // 清除绘图缓存
                        destroyDrawingCache();
                        setBackgroundColor(Color.TRANSPARENT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        } catch (Exception e) {
            callback.onBitmap(null);
            e.printStackTrace();
        }
    }

    @Override
    public String getUserAgentString() {
        return getSettings().getUserAgentString();
    }

    private Bundle mBundle;
    private int mScrollY;

    @SuppressLint("SetJavaScriptEnabled")
    public SysInerWebView(Context context) {
        // Delegates with no container and no attributes. Long-press handling then depends on
        // whether context implements OnSelectItemListener.
        this(null, context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public SysInerWebView(Context context, AttributeSet attrs) {
        // Two-argument constructor. It assigns mContext before initWebViewSettings. Its long-click
        // listener injects the element-selection script on every long press, whatever the
        // page-menu preference is and whether or not the context is a listener.
        super(context, attrs);
        mContext = context;
        initWebViewSettings();
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = getHitTestResult();
                if (result == null)
                    return false;
                int type = result.getType();
                String extra = result.getExtra();
                // The touch point and the view height and width go into the script as strings. The
                // numeric hit-test type is spliced into the text of the page-side JSInterface
                // callback, together with the serialized element rules.
                String js = AppUtils.buildSelectElementScript(
                        touchX + "",
                        touchY + "",
                        getHeight() + "",
                        getWidth() + "",
                        "JSInterface.x5OnlongClick(" +
                                "JSON.stringify(target_to_rules(result))," + type + "," +
                                "JSON.stringify(target_to_rules(a)))");
                // The script is sent before the switch, so every hit type, edit fields and unknown
                // targets included, gets it. The switch below only decides whether the press is
                // consumed.
                loadUrl("javascript:" + js);

                //根据不同的类型进行处理
                switch (type) {
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                        return true;
                    case WebView.HitTestResult.IMAGE_TYPE:
                        return true;
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        return true;
                    case WebView.HitTestResult.EDIT_TEXT_TYPE:
                        return false;
                    case WebView.HitTestResult.UNKNOWN_TYPE:
                        return false;
                }
                return false;

            }
        });
    }

    /**
     * Freeze flag. setStatus_indongjie, setStatus_indongjiewithmusic and onPauseJustVideo write
     * it, and isStatus_indongjie reads it.
     */
    private boolean status_indongjie;


    @SuppressLint("SetJavaScriptEnabled")
    public SysInerWebView(final WebContainer webView, Context context, AttributeSet attrs) {
        super(context, attrs);
        webkey = System.currentTimeMillis() + "";
        this.mWebView = webView;
        // initWebViewSettings runs before mContext is assigned here. That is fine because it reads
        // only the settings and static stores, not mContext.
        initWebViewSettings();
        mContext = context;
        if (context instanceof OnSelectItemListener) {
            final OnSelectItemListener mOnSelectItemListener = (OnSelectItemListener) context;
            // The long-press menu is installed only when the hosting Context implements
            // OnSelectItemListener. Otherwise this constructor adds no long-click handling.
            setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    //是否禁用长按
                    int readPageMenu = SharedPrefs.getReadPageMenu();
                    if (readPageMenu == 2) {
                        return false;
                    }
                    final SysInerWebView.HitTestResult result = getHitTestResult();
                    if (result == null)
                        return false;
                    final int type = result.getType();
                    final String extra = result.getExtra();
                    switch (type) {
                        // Images and image links report to the listener 200 ms later with the
                        // recorded touch point. The press is consumed at once, even when extra is
                        // null and no report follows.
                        case WebView.HitTestResult.IMAGE_TYPE: // 图片
                        case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnSelectItemListener != null) {
                                        if (null != extra) {
                                            mOnSelectItemListener.onImageSelected(touchX, touchY, result.getType(), extra);
                                        }
                                    }
                                }
                            }, 200);
                            return true;
                        // A link is reported only when extra is a valid URL according to
                        // URLUtil.isValidUrl. Otherwise the press is still consumed but nothing is
                        // reported.
                        case WebView.HitTestResult.SRC_ANCHOR_TYPE: // 超链接
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOnSelectItemListener != null) {
                                        if (null != extra && URLUtil.isValidUrl(extra)) {
                                            mOnSelectItemListener.onAnchorSelected(touchX, touchY, result.getType(), extra);
                                        }
                                    }
                                }
                            }, 200);
                            return true;
                        case WebView.HitTestResult.EDIT_TEXT_TYPE:
                            // edit fields only get the element script when the page menu is off
                            if (readPageMenu != 0) {
                                return false;
                            }
                        default:
                            // Every other type, and edit fields when the preference is 0, gets the
                            // selection script through loadJs. On KitKat and later, loadJs runs it
                            // only when called on the main thread.
                            String js = AppUtils.buildSelectElementScript(
                                    touchX + "",
                                    touchY + "",
                                    getHeight() + "",
                                    getWidth() + "",
                                    "JSInterface.x5OnlongClick(" +
                                            "JSON.stringify(target_to_rules(result))," + type + "," +
                                            "JSON.stringify(target_to_rules(a)))");
                            loadJs("javascript:" + js);
                            // Return table. A preference of 0 gives false. Any other value except
                            // 2 gives the inverse of auto-copy: with the value 1, auto-copy off
                            // gives true (consumed) and auto-copy on gives false.
                            if (readPageMenu == 0) {
                                return false;
                            }
                            return (!BrowserSettings.getInstance().isAutoCopy());
                    }
                }
            });
        }
    }

    @Override
    public boolean canWebGoForward() {
        // Asks only the engine's own history and ignores the saved Bundles that
        // canGoForward(ArrayList) counts.
        return super.canGoForward();
    }

    @Override
    public void captureLongBitmapAsync(final WebContainer.BitmapCallback callback) {

        // The background is tinted for the same reason as in captureBitmapAsync. Measuring with
        // UNSPECIFIED specs lets the view size itself to its full content rather than to the
        // screen.
        if (BaseApplication.getInstance().isNightMode())
            setBackgroundColor(getResources().getColor(R.color.nightgray));
        else
            setBackgroundColor(getResources().getColor(R.color.daygray));
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // 测量View的宽高
        measure(w, h);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        setDrawingCacheEnabled(true);
        // After 1500 ms the view is measured and laid out again right before drawing, so the
        // bitmap size matches the current content.
        BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int w = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    // 测量View的宽高
                    measure(w, h);
                    layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    setDrawingCacheEnabled(true);
                    buildDrawingCache();

                    // 获取位图
                    Bitmap b1 = Bitmap.createBitmap(getMeasuredWidth(),
                            getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b1);
                    Paint paint = new Paint();
                    //把图片绘制到画布
                    c.drawBitmap(b1, 0, getMeasuredHeight(), paint);
                    //把View绘制到画布
                    draw(c);

                    callback.onBitmap(b1);

                    setBackgroundColor(Color.TRANSPARENT);
                } catch (OutOfMemoryError e) {
                    callback.onBitmap(null);
                    setBackgroundColor(Color.TRANSPARENT);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onBitmap(null);
                    setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }, 1500);
    }

    @Override
    public void loadUrl(String url) {
        // Adds nothing to the engine call. The javascript: URLs used across this class go through
        // here.
        super.loadUrl(url);
    }

    private boolean trueouchByUser = false;

    @Override
    public void setStatus_indongjiewithmusic(boolean indongjie) {
        // Freezes or unfreezes without the close step, so no state is saved and no blank page is
        // loaded.
        setStatus_indongjiewithmusic(indongjie, false);
    }

    @Override
    public String getLastUrl() {
        // Always null for this engine. getCookie below also returns null.
        return null;
    }

    @Override
    public void pause() {
        // pause is a plain freeze with close set to false.
        setStatus_indongjiewithmusic(true);
    }

    @Override
    public void resumeCurrent(AlphaAnimation alphaAnimation, WebViewController webViewController) {
        // Unfreezing comes first so that JavaScript is enabled again before setDayOrNight may
        // inject its stylesheet script.
        setStatus_indongjie(false);
        setStarthost(UrlUtils.getHost(this.getUrl()));
        webViewController.shareUrl(this.getUrl());
        if (this.getVideoview() != null) {
            this.getVideoview().showVideoView();
        }
        // The argument is negated: night mode true gives isDaymode false, which selects the dark
        // styling.
        setDayOrNight(!BaseApplication.getInstance().isNightMode());
    }

    public void setStatus_indongjiewithmusic(boolean indongjie, boolean isclose) {
        status_indongjie = indongjie;
        if (indongjie) {
            WebSettings webSetting = getSettings();
            // The media-pause script must run before JavaScript is disabled on the next line. Once
            // scripts are off, the script would not run.
            loadUrl("javascript:var videos = document.querySelectorAll(\"video\");" +
                    "videos.forEach(vdo=>{ vdo.pause(); });var audios = document.querySelectorAll(\"audio\");" +
                    "audios.forEach(ado=>{ ado.pause(); });");
            webSetting.setJavaScriptEnabled(false);
            // The order on freeze is: pause page media, disable scripts, pause the player
            // controller, then pause the engine with onPause.
            if (videoview != null) {
                videoview.pauseWithDelay();
            }
            onPause();
            // setWebChromeClient and setWebViewClient are overridden to remember the client they
            // get. These two calls go to the superclass, so the remembered clients are kept and
            // the resume branch puts them back.
            if (isclose) {
                // Each close makes a new Bundle, so any earlier one that was never restored is
                // replaced.
                mBundle = new Bundle();
                super.setWebChromeClient(null);
                // This client returns false, so the engine loads the blank page itself and the
                // app's own client does not see the navigation.
                super.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        return false;
                    }
                });
                // The state is saved before "about:blank" loads, so the Bundle holds the real page
                // and its history.
                saveState(mBundle);
                loadUrl("about:blank");
            }

        } else {
            // On unfreeze, JavaScript is re-enabled before onResume lets the engine run timers
            // again.
            getSettings().setJavaScriptEnabled(true);
            onResume();
            // mBundle is non-null only after a close. restoreState must come before the clients go
            // back on, and mBundle is cleared afterwards so a later resume does not restore
            // again.
            if (mBundle != null) {
                restoreState(mBundle);
                setWebChromeClient(mWebChromeClient);
                setWebViewClient(mWebViewClient);
                mBundle = null;
            }
        }
    }

    @Override
    public boolean isStatus_indongjie() {
        return status_indongjie;
    }

    @Override
    public void saveMyState(Bundle inState) {
        saveState(inState);
    }

    @Override
    public String getTitle() {
        // Order of preference: the engine title unless it is empty or "about:blank", then mtitle,
        // then the URL. For example, after a close with mtitle "News", the result is "News"; with
        // an empty mtitle, it is getUrl().
        if (!TextUtils.isEmpty(super.getTitle()) && !TextUtils.equals(super.getTitle(), "about:blank")) {
            return super.getTitle();
        } else if (!TextUtils.isEmpty(mtitle)) {
            return mtitle;
        }
        return getUrl();
    }

    @Override
    public String getOutUrl(String errorUrl) {
        // When the current URL is empty or a data: URL, the original request URL is used instead.
        // For example, getUrl() "data:text/html,…" falls back to getOriginalUrl(). The result can
        // still be empty or a data: URL.
        String outUrl = this.getUrl();
        if (TextUtils.isEmpty(outUrl) || outUrl.startsWith("data:")) {
            outUrl = this.getOriginalUrl();
        }
        if (!TextUtils.isEmpty(outUrl) && outUrl.startsWith("data:")) {
        }
        return outUrl;
    }

    @Override
    public void setFindListener(final com.norvanex.modulewebbase.webcontainer.FindResultListener listener) {
        // Adapts the app's listener to WebView.FindListener. The active match ordinal, the match
        // count and the done flag pass through in that order.
        setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int i, int i1, boolean b) {
                listener.onFindResultReceived(i, i1, b);
            }
        });
    }

    @Override
    public float getMyScrollX() {
        // Always 0 for this engine.
        return 0;
    }

    @Override
    public void setTextZoom(int textZoom) {
        WebSettings ws = getSettings();
        // Preference index 0–4 maps to 200, 150, 100, 80 and 50 percent. Any other index leaves
        // the current zoom unchanged. The default index 2 in initWebViewSettings gives 100 %.
        switch (textZoom) {
            case 0:
                ws.setTextZoom(200);
                break;
            case 1:
                ws.setTextZoom(150);
                break;
            case 2:
                ws.setTextZoom(100);
                break;
            case 3:
                ws.setTextZoom(80);
                break;
            case 4:
                ws.setTextZoom(50);
                break;
        }
    }

    @Override
    public void setWebViewTransport(WebContainer webview, Object resultMsg) {

    }

    @Override
    public String getCookie(String url) {
        return null;
    }

    @Override
    public void loadJs(String doma) {
        // Below KitKat, evaluateJavascript does not exist, so the string goes through loadUrl and
        // must carry its "javascript:" prefix. On KitKat and later, the script runs only when the
        // caller is on the main thread, and its result value is dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl(doma);
        } else {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(doma, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void captureBitmap( final WebContainer.TaggedBitmapCallback callback, final int i) {
        // Works like captureBitmapAsync but hands the caller's tag i back with the bitmap. Here
        // getDrawingCache builds the cache on demand and the cache is not destroyed afterwards.
        if (BaseApplication.getInstance().isNightMode())
            setBackgroundColor(getResources().getColor(R.color.nightgray));
        else
            setBackgroundColor(getResources().getColor(R.color.daygray));

        BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    setDrawingCacheEnabled(true);

                    // 获取位图
                    Bitmap b1 = getDrawingCache();
                    callback.onTaggedBitmap(b1,i);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onTaggedBitmap(null, i);
                } finally {
                    // The finally block resets the background on success and on failure alike. On
                    // failure, the callback gets null with the same tag.
                    setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }, 300);
    }


    private void initWebViewSettings() {
        WebSettings ws = getSettings();
        // Overview mode together with the wide viewport below makes pages lay out at their
        // declared width and start zoomed out to fit the screen.
        ws.setLoadWithOverviewMode(true);
        //支持缩放
        ws.setSupportZoom(true);
        //缩放控件
        ws.setBuiltInZoomControls(true);
        //隐藏控件
        ws.setDisplayZoomControls(false);

        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        //会自适应手机屏幕的
        ws.setUseWideViewPort(true);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Multiple windows follow the "newpage" preference, which defaults to false. Scripts may
        // open windows automatically either way.
        ws.setSupportMultipleWindows(SettingsStore.getBoolean("newpage", false));
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources load on HTTPS pages. The API
            // exists only from Lollipop.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        ws.setAllowContentAccess(true);
        // Records the user agent string the settings hold at this point in BrowserSettings.
        BrowserSettings.getInstance().setUserAgent(ws.getUserAgentString());
        // The "fontsize" preference is an index for setTextZoom, not a percentage. The default 2
        // means 100 %.
        setTextZoom(SettingsStore.getInt("fontsize", 2));
        // Image loading is the inverse of the no-image preference.
        ws.setLoadsImagesAutomatically(!BrowserSettings.getInstance().isNoImage());

    }

    @Override
    public void reload() {
        // The cache, disk files included, is cleared first so that the reload fetches again.
        // reload2 resets and releases the video controller, and afterwards the video view is
        // allowed to show again.
        clearCache(true);
        reload2();
        getVideoview().setNotShowVideo(false);
        super.reload();
    }

    public void reload2() {
        // Called without a null check. videoview is assigned during field initialisation, so it is
        // set before any constructor body runs.
        videoview.resetState();
        videoview.releaseVideo();
        super.reload();
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Reports every over-scroll to BrowserSettings before the normal handling. The return
        // value is left unchanged.
        BrowserSettings.getInstance().onOverScroll(this, deltaX, deltaY, scrollX, scrollY, scrollRangeX);
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }


    @Override
    public void destroy() {
        // Video resources are released before the engine is destroyed. The view then detaches from
        // its parent, and any saved close Bundle is dropped.
        getVideoview().releaseAll();
        super.destroy();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        mBundle = null;
    }

    public void setOpenLayerType(boolean openLayerType) {
        // false does nothing. Lollipop and KitKat both get a hardware layer, and older releases
        // get a software layer.
        if (openLayerType) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void setLoadsImagesAutomatically(boolean loadsImagesAutomatically) {
        this.getSettings().setLoadsImagesAutomatically(loadsImagesAutomatically);
    }

    public void setSavePassword(boolean isno) {
        if (isno) {
            getSettings().setSavePassword(true);
        } else {
            getSettings().setSavePassword(false);
        }
    }

    /**
     * Created with this view as its owner. reload2, destroy and onScrollChanged use it without
     * null checks.
     */
    public VideoPlayerController videoview = new VideoPlayerController(this);

    @Override
    public VideoView2 getVideoview() {
        return videoview;
    }


    /**
     * The last clients passed through the overrides below. A restore after a close reinstalls
     * these clients, because the close swapped them out only at the engine level.
     */
    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;

    @Override
    public String getWebkey() {
        return webkey;
    }

    @Override
    public void setTitle(String title) {
        mtitle = title;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll change sets the global scrolled flag and passes the new top offset t to the
        // video controller.
        AppGsonHolder.getInstance().setScrolled(true);
        videoview.handleScroll(t);
    }

    /**
     * View-relative pixel coordinates of the last ACTION_DOWN, truncated to int. The long-press
     * handlers and the selection script read them.
     */
    public int touchX;
    public int touchY;

    @Override
    public BackForwardList copyMyBackForwardList() {
        // Copies the engine's history and wraps the copy in the app's engine-neutral list type.
        return WebViewAdapterFactory.getInstance().wrapBackForwardList(copyBackForwardList());
    }

    @Override
    public void onPauseJustVideo(boolean isdi) {
        // Unlike a full freeze, this keeps JavaScript on and does not call onPause; it only pauses
        // media. Unfreezing re-enables scripts, resumes the video and resumes the engine.
        status_indongjie = isdi;
        if (isdi) {
            loadUrl(AppConstants.PAUSE_VIDEOS_SCRIPT);
            if (videoview != null) {
                videoview.pauseIfNotTiny();
            }
        } else {
            getSettings().setJavaScriptEnabled(true);
            if (videoview != null) {
                videoview.resumeVideo();
            }
            onResume();
        }
    }

    @Override
    public void setStatus_indongjie(boolean indongjie) {
        int deviceVersion = Build.VERSION.SDK_INT;
        status_indongjie = indongjie;
        if (indongjie) {
            WebSettings webSetting = getSettings();
            // The shared pause script runs while JavaScript is still enabled, one step before it
            // is turned off.
            loadUrl(AppConstants.PAUSE_VIDEOS_SCRIPT);
            if (webSetting != null)
                webSetting.setJavaScriptEnabled(false);
            if (videoview != null) {
                videoview.pauseIfNotTiny();
            }
            onPause();
        } else {
            WebSettings webSetting = getSettings();
            if (webSetting != null)
                webSetting.setJavaScriptEnabled(true);
            onResume();
            // A true isNightMode() leads to the dark styling here. resumeCurrent passes the negation
            // of isNightMode() into setDayOrNight, so both paths give the same result. Force dark
            // needs Android Q, and older devices fall back to the injected stylesheet.
            if (AppUtils.isForceDarkSupported()) {
                if (BaseApplication.getInstance().isNightMode()) {
                    if (deviceVersion >= Build.VERSION_CODES.Q) {
                        getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
                    }
                } else {
                    if (deviceVersion >= Build.VERSION_CODES.Q) {
                        getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
                    }
                }
            } else {
                // The stylesheet script first removes any earlier copies carrying its two fixed
                // element ids, then appends a link and a style element. The day script removes
                // both ids, so repeated switches do not stack styles.
                if (BaseApplication.getInstance().isNightMode()) {
                    loadJs("javascript:(function(){var fontcolor=\"728195\";var bgcolor=\"2121216b\";var inner=\"img{filter: brightness(0.7) !important} iframe{filter: invert(1) brightness(0.7) !important} html, body , html * { color: #eeeeee !important; background-color: #\"+bgcolor+\" !important; } img, html video {z-index: 1}html * {border-color: #555555 !important} cite,  cite * {color: #029833 !important}html :link, html :link * {color: #8db2e5 !important} input,  textarea {background-color: #333333 !important} a,p {background-color: rgba(255, 255, 255, 0.01) !important}html :visited, html :visited * {color: rgb(211, 138, 138) !important}html, html::before, html body, html body::before,  input,  select, button {background-image: none !important}html video, code { background: transparent !important; }\";var e=document.getElementById(\"yjbrowser_night_mode_style\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style\")){return}css=document.createElement(\"link\"),css.id=\"yjbrowser_night_mode_style\",css.rel=\"stylesheet\",css.href='data:text/css,  '+inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);var e=document.getElementById(\"yjbrowser_night_mode_style2\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style2\")){return}css=document.createElement(\"style\"),css.id=\"yjbrowser_night_mode_style2\",css.innerHTML=inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);var ps=document.getElementsByTagName(\"font\");for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"};ps=document.getElementsByTagName(\"P\");for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"}document.querySelector(\"body\").style.setProperty('background-color','transparent','important')})();");
                } else {
                    loadJs("javascript:(function () {var link=document.getElementById(\"yjbrowser_night_mode_style\");if(link!=null){link.parentNode.removeChild(link);}var style=document.getElementById(\"yjbrowser_night_mode_style2\");if(style!=null){style.parentNode.removeChild(style);}})();");
                }
            }
            // Same restore as the resume branch of setStatus_indongjiewithmusic. The
            // remembered clients are kept after mBundle is cleared.
            if (mBundle != null) {
                restoreState(mBundle);
                setWebChromeClient(mWebChromeClient);
                setWebViewClient(mWebViewClient);
                mBundle = null;
            }
        }
    }

    @Override
    public void setDayOrNight(boolean isDaymode) {
        // isDaymode true gives FORCE_DARK_OFF or runs the removal script. false gives
        // FORCE_DARK_ON or injects the stylesheet. If force dark counts as supported but the
        // device is below Q, nothing changes.
        int deviceVersion = Build.VERSION.SDK_INT;
        if (AppUtils.isForceDarkSupported()) {
            if (!isDaymode) {
                if (deviceVersion >= Build.VERSION_CODES.Q) {
                    getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
                }
            } else {
                if (deviceVersion >= Build.VERSION_CODES.Q) {
                    getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
                }
            }
        } else {
            if (!isDaymode) {
                loadJs("javascript:(function(){var fontcolor=\"728195\";var bgcolor=\"2121216b\";var inner=\"img{filter: brightness(0.7) !important} iframe{filter: invert(1) brightness(0.7) !important} html, body , html * { color: #eeeeee !important; background-color: #\"+bgcolor+\" !important; } img, html video {z-index: 1}html * {border-color: #555555 !important} cite,  cite * {color: #029833 !important}html :link, html :link * {color: #8db2e5 !important} input,  textarea {background-color: #333333 !important} a,p {background-color: rgba(255, 255, 255, 0.01) !important}html :visited, html :visited * {color: rgb(211, 138, 138) !important}html, html::before, html body, html body::before,  input,  select, button {background-image: none !important}html video, code { background: transparent !important; }\";var e=document.getElementById(\"yjbrowser_night_mode_style\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style\")){return}css=document.createElement(\"link\"),css.id=\"yjbrowser_night_mode_style\",css.rel=\"stylesheet\",css.href='data:text/css,  '+inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);var e=document.getElementById(\"yjbrowser_night_mode_style2\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style2\")){return}css=document.createElement(\"style\"),css.id=\"yjbrowser_night_mode_style2\",css.innerHTML=inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);var ps=document.getElementsByTagName(\"font\");for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"};ps=document.getElementsByTagName(\"P\");for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"}document.querySelector(\"body\").style.setProperty('background-color','transparent','important')})();");
            } else {
                loadJs("javascript:(function () {var link=document.getElementById(\"yjbrowser_night_mode_style\");if(link!=null){link.parentNode.removeChild(link);}var style=document.getElementById(\"yjbrowser_night_mode_style2\");if(style!=null){style.parentNode.removeChild(style);}})();");
            }
        }
    }

    @Override
    public void destory() {
        // Only destroys the engine. destroy() also releases video, detaches the view and drops the
        // saved Bundle.
        super.destroy();
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // The client is remembered before it is passed on, so that the resume after a close can
        // reinstall it.
        mWebChromeClient = client;
        super.setWebChromeClient(client);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        mWebViewClient = client;
        super.setWebViewClient(client);
    }

    @Override
    public int getCore() {
        // Identifies this instance as the system WebView engine through the CoreType constant.
        return CoreType.SYSWEBVIEW.getState();
    }

    @Override
    public boolean checkIsWeb() {
        return false;
    }

    @Override
    public void addWeb(String url) {
    }

    @Override
    public void cleatAdNum() {
        adnum = 0;
    }

    Context mContext;

    /**
     * Only ACTION_DOWN is recorded, so the long-press handlers see where the press began. touchX
     * and touchY are relative to this view (getX, getY). This also marks the interaction as
     * coming from the user.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touch events are not consumed here. The call falls through to the superclass, so
        // scrolling and clicks behave as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            trueouchByUser = true;
            try {
                touchX = (int) ev.getX();
                touchY = (int) ev.getY();
            } catch (Exception ignored) {
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean getIsTop() {
        // True only when the vertical scroll offset is exactly 0.
        return getScrollY() == 0;
    }


}
