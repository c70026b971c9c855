/*
 * Adapts a UC WebView, built through the H5 container's UcWebViewBuilder, to the browser's
 * BrowserView and ParentWebView interfaces. Most calls are delegated to the APWebView wrapper, the
 * UC WebView or its core view. The constructor needs an H5Service and an Activity context; it
 * applies default settings and wires long-press selection, scroll tracking and a FastScroller
 * touch handler. Video goes through videoHelper and initMediaPlayer, which installs either
 * MediaPlayerFactoryImpl for native playback or a stub that only reports media URLs. The freeze
 * methods set statusFlag, pause media by script and switch JavaScript off and on.
 */
package com.norvanex.modulewebuc.client;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.webview.APDownloadListener;
import com.alipay.mobile.nebula.webview.APWebBackForwardList;
import com.alipay.mobile.nebula.webview.APWebHistoryItem;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.H5ScrollChangedCallback;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebView;
import com.uc.webview.export.WebViewClient;
import com.uc.webview.export.internal.uc.CoreFactory;
import com.uc.webview.export.media.MediaController;
import com.uc.webview.export.media.MediaPlayer;
import com.uc.webview.export.media.MediaPlayerFactory;
import com.uc.webview.export.media.Settings;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.modulebase.data.resource.type.ResourceKind;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.webview.DownloadCallback;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebbase.utils.WebViewController;
import com.norvanex.modulewebbase.webcontainer.BackForwardList;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.BrowserView;
import com.norvanex.modulewebbase.webcontainer.FindResultListener;
import com.norvanex.modulewebbase.webcontainer.HitTestResult;
import com.norvanex.modulewebbase.webcontainer.OnSelectItemListener;
import com.norvanex.modulewebbase.webcontainer.ParentWebView;
import com.norvanex.modulewebbase.webcontainer.ScrollChangedCallback;
import com.norvanex.modulewebbase.webcontainer.VideoView2;
import com.norvanex.modulewebbase.webcontainer.WebContainer;
import com.norvanex.modulewebbase.webcontainer.WebVideoControl;
import com.norvanex.modulewebuc.R;
import com.norvanex.modulewebuc.adapter.WebViewAdapterFactory;
import com.norvanex.modulewebuc.scroll.FastScroller;

import custom.YjWebView;

import java.util.ArrayList;
import java.util.Map;

public class UcWebView implements BrowserView, ParentWebView {
    /**
     * Must be an Activity for the builder cast, and is cast to BrowserHost for video control and
     * for opening resources; the media classes reach it through their owner chains.
     */
    Context context;
    /**
     * Null when created through the single-argument constructor; when set, it receives forwarded
     * scroll positions.
     */
    private YjWebView customWebView;
    APWebView apWebView;
    WebView ucWebView;
    private View coreView;
    /**
     * Coordinates of the latest ACTION_DOWN on the UC view, used to locate the long-pressed
     * element.
     */
    public int touchX;
    public int touchY;
    /**
     * Creation time in milliseconds as a string, unless replaced through setWebKey.
     */
    private String webKey;
    private H5Page h5Page = null;
    /**
     * Fallback title set through setTitle and used by getTitle when the page reports none.
     */
    private String title = "";
    private int adCount = 0;
    private boolean startWhite = false;
    private String startHost = "";
    public float scale = 1.0f;
    /**
     * Set to true on every ACTION_DOWN and cleared only through setTrueouchByUser.
     */
    private boolean touchedByUser = false;
    /**
     * Page video helper returned by getVideoview; MediaControllerImpl stores each new
     * SuperPlayerView in it and MediaPlayerImpl reads it back.
     */
    public SysVideoController videoHelper = new SysVideoController(this);
    private final FastScroller gestureHandler;
    /**
     * Kept so that setScrollCallback can run it ahead of an external callback instead of replacing
     * it.
     */
    private final H5ScrollChangedCallback pageScrollCallback;
    /**
     * Last vertical offset reported by the scroll callback.
     */
    private int scrollY;
    /**
     * Freeze state written by the three freeze methods and returned by isStatus_indongjie.
     */
    private boolean statusFlag = false;

    /**
     * Set by MediaControllerImpl.setMediaPlayerControl and used by MediaPlayerImpl to issue start;
     * null until the core supplies it.
     */
    MediaController.MediaPlayerControl mediaControl;

    /**
     * Builds with no outer custom view and no attributes.
     */
    public UcWebView(Context context) {
        this(null, context, null);
    }

    public UcWebView(YjWebView mweb, Context context, AttributeSet attrs) {
        this.context = context;
        // Without this service no UC view is built and the constructor throws
        // IllegalStateException, so callers must be ready for that.
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance()
                .getMicroApplicationContext()
                .findServiceByInterface(H5Service.class.getName());
        if (h5Service != null) {
            H5Bundle bundle = new H5Bundle();
            Bundle param = new Bundle();
            param.putBoolean("pullRefresh", true);
            bundle.setParams(param);
            // context is cast to Activity here, so any other Context fails with
            // ClassCastException.
            UcWebViewBuilder h5UcWebview = new UcWebViewBuilder((Activity) this.context, null, null);
            this.apWebView = h5UcWebview.getApWebView();
            this.ucWebView = (WebView) h5UcWebview.getUcWebView();
            // Both the UC view and its core view get a transparent background, so the colour
            // behind them shows through.
            this.ucWebView.setBackgroundColor(Color.TRANSPARENT);
            this.coreView = getUcWebView().getCoreView();
            this.coreView.setBackgroundColor(Color.TRANSPARENT);
            (this.apWebView).setVerticalScrollbarOverlay(true);
            h5UcWebview.setPullRefresh(true);
        } else {
            throw new IllegalStateException("UC core unavailable: no H5Service");
        }
        webKey = System.currentTimeMillis() + "";


        customWebView = mweb;
        // Runs after ucWebView is assigned, because getMySetting reads its settings from that
        // view.
        applyWebSettings();
        // Long-press handling is installed only when the context can receive selection callbacks.
        if (context instanceof OnSelectItemListener) {
            OnSelectItemListener mOnSelectItemListener = (OnSelectItemListener) context;
            setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Menu mode 2 turns long-press handling off and leaves the event to the view.
                    int type_menu = SharedPrefs.getReadPageMenu();
                    if (type_menu == 2) {
                        return false;
                    }
                    HitTestResult result = getMyHitTestResult();
                    // A missing hit result also leaves the event unconsumed.
                    if (result == null) {
                        return false;
                    }
                    int type = result.getType();
                    String url = result.getExtra();
                    // Types 5 and 8 share the image branch by fall-through, 7 reports only valid
                    // URLs, 9 is left to the view, and every other type reaches the script below.
                    switch (type) {
                        // 图片、带链接的图片
                        case 5:

                        case 8:
                            if (mOnSelectItemListener != null && url != null) {
                                mOnSelectItemListener.onImageSelected(touchX, touchY, result.getType(), url);
                            }
                            return true;
                        // 链接
                        case 7:
                            if (mOnSelectItemListener != null && url != null) {
                                if (URLUtil.isValidUrl(url)) {
                                    mOnSelectItemListener.onAnchorSelected(touchX, touchY, result.getType(), url);
                                }
                            }
                            return true;
                        // 输入框
                        case 9:
                            return false;
                    }
                    // For other elements, a selection script built from the touch point and the
                    // view size is injected; it reports back through JSInterface.x5OnlongClick.
                    String js = AppUtils.buildSelectElementScript(touchX + "", touchY + "", getHeight() + "", getWebWidth() + "",
                            "JSInterface.x5OnlongClick(JSON.stringify(target_to_rules(result))," + type + ",JSON.stringify(target_to_rules(a)))");
                    loadJs("javascript:" + js);
                    // The press is consumed unless menu mode is 0 or auto-copy is on; e.g. mode 1
                    // with auto-copy off returns true.
                    return type_menu != 0 && !BrowserSettings.getInstance().isAutoCopy();
                }
            });
        }
        // Created before the scroll and touch callbacks are installed; both callbacks still
        // null-check it.
        gestureHandler = new FastScroller(this);

        // On each scroll, records the offset, marks the browser as interacting and informs the
        // video helper. It also forwards the offset to the custom view and refreshes the scroller
        // thumb.
        pageScrollCallback = new H5ScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                scrollY = t;
                BrowserSettings.getInstance().setInteracting(true);
                videoHelper.handleScroll(0);
                if (customWebView != null)
                    customWebView.onScrollChanged(0, t, 0, l);
                // 刷新滚动条
                if (gestureHandler != null) {
                    gestureHandler.refreshThumb();
                }
            }
        };
        getApWebView().setOnScrollChangedCallback(pageScrollCallback);

        // Records the touch point on ACTION_DOWN, then lets the FastScroller consume the event;
        // returning false otherwise leaves normal web view handling in place.
        getUcWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchedByUser = true;
                    try {
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                    } catch (Exception ex) {

                    }
                    BrowserSettings.getInstance().setInteracting(true);
                }

                if (gestureHandler != null) {
                    boolean intercepted = gestureHandler.onTouchEvent(event);
                    if (intercepted) return true; // 已被滚动条处理
                }

                return false;
            }
        });
    }


    public APWebView getApWebView() {
        return apWebView;
    }


    public WebView getUcWebView() {
        return ucWebView;
    }


    public View getCoreView() {
        return coreView;
    }

    /**
     * Ad counter: addAdNum increments it, getAdNum reads it and cleatAdNum resets it to zero.
     */
    @Override
    public void addAdNum() {
        adCount++;
    }

    @Override
    public int getAdNum() {
        return adCount;
    }

    @Override
    public void cleatAdNum() {
        adCount = 0;
    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {
        getApWebView().getSettings().setLoadsImagesAutomatically(flag);
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        getApWebView().clearCache(includeDiskFiles);
    }

    @Override
    public void freeMemory() {
        getApWebView().freeMemory();
    }

    public boolean isStartWhite() {
        return startWhite;
    }

    public void setStartWhite(boolean startWhite) {
        this.startWhite = startWhite;
    }

    /**
     * Also set by resumeCurrent to the single domain of the current page.
     */
    @Override
    public String getStarthost() {
        return startHost;
    }

    public void setStartHost(String starthost) {
        this.startHost = starthost;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public boolean isTrueouchByUser() {
        return touchedByUser;
    }

    @Override
    public void setTrueouchByUser(boolean trueouchByUser) {
        touchedByUser = trueouchByUser;
    }


    @Override
    public int getProgress() {
        return getApWebView().getProgress();
    }

    @Override
    public String getWebkey() {
        return webKey;
    }

    @Override
    public boolean isStatus_indongjie() {
        return statusFlag;
    }


    @Override
    public void evaluateJavascript(String url, ValueCallback<String> b) {
        getUcWebView().evaluateJavascript(url, b);
    }


    @Override
    public void saveMyState(Bundle bundle) {
        getApWebView().saveState(bundle);
    }

    @Override
    public void loadUrl(String url, Map<String, String> map) {
        getApWebView().loadUrl(url,map);

    }

    @Override
    public VideoView2 getVideoview() {
        return videoHelper;
    }

    @Override
    public void restoreMyState(Bundle m_bundle) {
        getApWebView().restoreState(m_bundle);
    }


    /**
     * Both client setters do nothing when there is no UC view.
     */
    public void setWebViewClient(WebViewClient mWc) {
        WebView web = getUcWebView();
        if (web != null)
            web.setWebViewClient(mWc);
    }

    public void setWebChromeClient(WebChromeClient mWc) {
        WebView web = getUcWebView();
        if (web != null)
            web.setWebChromeClient(mWc);
    }


    /**
     * Returns the page title unless it is empty or about:blank, then the title from setTitle, then
     * the current URL; e.g. a blank page with no stored title returns its URL.
     */
    @Override
    public String getTitle() {
        String title2 = apWebView.getTitle();
        if (!TextUtils.isEmpty(title2) && !TextUtils.equals(title2, "about:blank")) {
            return title2;
        }
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return getApWebView().getUrl();
    }

    /**
     * Always null for this core.
     */
    @Override
    public String getOriginalUrl() {
        return null;
    }

    /**
     * When tag is false, injects the night style: it removes and re-adds a link element and a
     * style element with fixed ids, recolours font and p elements, and makes the body background
     * transparent. When tag is true, both elements are removed. resumeCurrent passes the inverse
     * of the app's night mode.
     */
    @Override
    public void setDayOrNight(boolean tag) {
        if (!tag) {
            loadJs("javascript:(function(){var fontcolor=\"728195\";var bgcolor=\"2121216b\";var inner=\"img{filter: brightness(0.7) !important} iframe{filter: invert(1) brightness(0.7) !important} html, body , html * { color: #eeeeee !important; background-color: #\"+bgcolor+\" !important; } img, html video {z-index: 1}html * {border-color: #555555 !important} cite,  cite * {color: #029833 !important}html :link, html :link * {color: #8db2e5 !important} input,  textarea {background-color: #333333 !important} a,p {background-color: rgba(255, 255, 255, 0.01) !important}html :visited, html :visited * {color: rgb(211, 138, 138) !important}html, html::before, html body, html body::before,  input,  select, button {background-image: none !important}html video, code { background: transparent !important; }\";var e=document.getElementById(\"yjbrowser_night_mode_style\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style\")){return}css=document.createElement(\"link\"),css.id=\"yjbrowser_night_mode_style\",css.rel=\"stylesheet\",css.href='data:text/css,  '+inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);var e=document.getElementById(\"yjbrowser_night_mode_style2\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style2\")){return}css=document.createElement(\"style\"),css.id=\"yjbrowser_night_mode_style2\",css.innerHTML=inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);var ps=document.getElementsByTagName(\"font\");for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"};ps=document.getElementsByTagName(\"P\");for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"}document.querySelector(\"body\").style.setProperty('background-color','transparent','important')})();");

        } else {
            loadJs("javascript:(function () {var link=document.getElementById(\"yjbrowser_night_mode_style\");if(link!=null){link.parentNode.removeChild(link);}var style=document.getElementById(\"yjbrowser_night_mode_style2\");if(style!=null){style.parentNode.removeChild(style);}})();");

        }
    }

    @Override
    public void destory() {
        releaseWebView();
    }

    /**
     * Releases all players and destroys the core only if the UC view is not already destroyed,
     * ignoring any exception. It then detaches the UC view from its parent.
     */
    public void releaseWebView() {
        try {
            getVideoview().releaseAll();
            WebView web = getUcWebView();
            if (web != null && !web.isDestroied()) {
                getApWebView().destroy();
            }
        } catch (java.lang.Exception ex) {
        }
        if (getUcWebView().getParent() != null) {
            ((ViewGroup) getUcWebView().getParent()).removeView(getUcWebView());
        }
    }


    /**
     * Destroys the page's players and core; the view is not used again.
     */
    public void destroyCore() {
        // Unlike releaseWebView, this skips the destroyed check and the detach, and exceptions
        // propagate.
        getVideoview().releaseAll();
        getApWebView().destroy();
    }

    @Override
    public void setTitle(String mTitle) {
        title = mTitle;
    }

    /**
     * A lighter freeze. true runs the pause script and pauses players but keeps JavaScript on.
     * false re-enables JavaScript, resumes players and resumes the wrapper view.
     */
    @Override
    public void onPauseJustVideo(boolean status_indongjie) {
        statusFlag = status_indongjie;
        if (status_indongjie) {
            loadUrl(AppConstants.PAUSE_VIDEOS_SCRIPT);
            if (videoHelper != null) {
                videoHelper.pauseVideo();
            }
        } else {
            getMySetting().setJavaScriptEnabled(true);
            if (videoHelper != null) {
                videoHelper.resumeVideo();
            }
            getApWebView().onResume();
        }

    }

    /**
     * true pauses page video through the script, turns JavaScript off and calls pauseIfNotTiny on
     * the helper. false only turns JavaScript back on and resumes neither the view nor the
     * players.
     */
    @Override
    public void setStatus_indongjie(boolean status_indongjie) {
        statusFlag = status_indongjie;
        if (status_indongjie) {
            MySettings s = getMySetting();
            // The script is loaded while JavaScript is still enabled; the setting is switched off
            // only afterwards.
            loadUrl(AppConstants.PAUSE_VIDEOS_SCRIPT);
            s.setJavaScriptEnabled(false);
            if (videoHelper != null) {
                videoHelper.pauseIfNotTiny();
            }
        } else {
            MySettings s = getMySetting();
            s.setJavaScriptEnabled(true);
        }
    }

    @Override
    public void loadUrl(String url) {
        getApWebView().loadUrl(url);
    }

    @Override
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return getApWebView().getHttpAuthUsernamePassword(host, realm);
    }

    /**
     * Pauses only the UC view; the full freeze uses it.
     */
    public void pauseWebView() {
        getUcWebView().onPause();
    }

    /**
     * Resumes the UC view, not the wrapper that onPauseJustVideo resumes.
     */
    @Override
    public void onResume() {
        getUcWebView().onResume();
    }


    /**
     * Full freeze, used by pause. true pauses every video and audio element by script, disables
     * JavaScript, pauses the UC view and asks the helper for a delayed pause. false re-enables
     * JavaScript and resumes the UC view.
     */
    @Override
    public void setStatus_indongjiewithmusic(boolean status_indongjie) {
        statusFlag = status_indongjie;
        if (status_indongjie) {
            MySettings s = getMySetting();
            loadJs("javascript:var videos = document.querySelectorAll(\"video\");" +
                    "videos.forEach(vdo=>{ vdo.pause(); });" +
                    "var audios = document.querySelectorAll(\"audio\");" +
                    "audios.forEach(ado=>{ ado.pause(); });");

            s.setJavaScriptEnabled(false);
            pauseWebView();
            if (videoHelper != null) {
                videoHelper.pauseDelayed();
            }
        } else {
            MySettings s = getMySetting();
            s.setJavaScriptEnabled(true);
            onResume();
        }
    }

    @Override
    public BackForwardList copyMyBackForwardList() {
        APWebBackForwardList listApWeb = getApWebView().copyBackForwardList();
        return WebViewAdapterFactory.getInstance().wrapBackForwardList(listApWeb);
    }


    /**
     * Wraps the UC view's settings through the adapter factory; every settings change in this
     * class goes through this method.
     */
    @Override
    public MySettings getMySetting() {
        WebView web = getUcWebView();
        return WebViewAdapterFactory.getInstance().wrapSettings(web.getSettings());
    }

    /**
     * resultMsg must be a Message whose obj is a WebView.WebViewTransport. This instance's UC view
     * is handed over and the message is sent back to its target, completing a new-window request.
     */
    @Override
    public void setWebViewTransport(WebContainer container, Object resultMsg) {
        WebView newWebView = getUcWebView();
        WebView.WebViewTransport transport = (WebView.WebViewTransport) (((Message) resultMsg).obj);
        transport.setWebView(newWebView);
        ((Message) resultMsg).sendToTarget();
    }

    @Override
    public String getCookie(String host) {
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Runs script through evaluateJavascript without a result callback, so any result is dropped.
     */
    @Override
    public void loadJs(String js) {
        evaluateJavascript(js, null);
    }

    @Override
    public boolean checkIsWeb() {
        return false;
    }

    @Override
    public void addWeb(String url) {

    }

    @Override
    public int getCore() {
        return CoreType.UCWEBVIEW.getState();
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        getUcWebView().setOnLongClickListener(onLongClickListener);
    }

    @Override
    public HitTestResult getMyHitTestResult() {
        WebView.HitTestResult listApWeb = getUcWebView().getHitTestResult();
        return WebViewAdapterFactory.getInstance().wrapHitTestResult(listApWeb);
    }

    @Override
    public boolean canGoBack() {
        return getApWebView().canGoBack();
    }

    /**
     * Width and height come from the UC view and feed the long-press selection script.
     */
    public int getWebWidth() {
        return getUcWebView().getWidth();
    }

    @Override
    public int getHeight() {
        return getUcWebView().getHeight();
    }




    /**
     * Defaults applied once in the constructor. Zoom is on with built-in controls, and file access
     * is allowed but not from file URLs to other origins. Mixed content uses compatibility mode on
     * KitKat and later. Text zoom comes from the stored fontsize index, default 2, which gives 100
     * percent. Images load unless no-image mode is on, media needs a user gesture, and JavaScript
     * and DOM storage are on.
     */
    private void applyWebSettings() {
        MySettings s = getMySetting();

        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);

        s.setAllowFileAccess(true);
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowUniversalAccessFromFileURLs(false);

        s.setJavaScriptCanOpenWindowsAutomatically(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        setTextZoom(SettingsStore.getInt("fontsize", 2));

        s.setLoadsImagesAutomatically(!BrowserSettings.getInstance().isNoImage());
        s.setMediaPlaybackRequiresUserGesture(true);

        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
    }



    public void reloadPage() {
        reload();
    }

    public void setSavePasswordEnabled(boolean tag) {
        if (tag) {
            getMySetting().setSavePassword(true);
        } else {
            getMySetting().setSavePassword(false);
        }
    }

    @Override
    public PrintDocumentAdapter createPrintDocumentAdapter(String v) {
        return getUcWebView().createPrintDocumentAdapter(v);
    }

    @Override
    public void saveWebArchive(String filename) {
        getUcWebView().saveWebArchive(filename);
    }

    /**
     * Reads the vertical offset from the core view, while isAtTop and getIsTop read the wrapper's
     * scroll position.
     */
    @Override
    public int getScrollY() {
        return getCoreView().getScrollY();
    }

    /**
     * Counts negative offsets as top as well, unlike getIsTop, which needs exactly 0.
     */
    public boolean isAtTop() {
        return getApWebView().getScrollY() <= 0;
    }

    @Override
    public String getUrl() {
        return getApWebView().getUrl();
    }

    /**
     * The argument is ignored. Returns the current URL, or the original URL when the current one
     * is empty or a data: URL; e.g. a data:text/html page falls back to its original address.
     */
    @Override
    public String getOutUrl(String url) {
        String myurl = getApWebView().getUrl();
        if (TextUtils.isEmpty(myurl) || myurl.startsWith("data:")) {
            myurl = getApWebView().getOriginalUrl();
        }
        if(!TextUtils.isEmpty(myurl) && myurl.startsWith("data:")){
        }
        return myurl;
    }

    @Override
    public void findAllAsync(String v) {
        WebView web = getUcWebView();
        web.findAllAsync(v);
    }

    @Override
    public void setFindListener(FindResultListener mcb) {
        WebView web = getUcWebView();
        web.setFindListener(new com.uc.webview.export.WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                mcb.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
            }
        });
    }

    @Override
    public void clearMatches() {
        WebView web = getUcWebView();
        web.clearMatches();
    }

    @Override
    public void findNext(boolean v) {
        WebView web = getUcWebView();
        web.findNext(v);

    }


    @Override
    public void stopLoading() {
        getApWebView().stopLoading();
    }

    @Override
    public void setInitialScale(int scalePercent) {
        getApWebView().setInitialScale(scalePercent);
    }

    /**
     * Synchronous capture: enables the drawing cache and passes the cached bitmap with the
     * caller's tag, leaving the cache enabled.
     */
    @Override
    public void captureBitmap(WebContainer.TaggedBitmapCallback callback, int tag) {
        getUcWebView().setDrawingCacheEnabled(true);
        Bitmap bitmap = getUcWebView().getDrawingCache();
        callback.onTaggedBitmap(bitmap, tag);
    }

    @Override
    public int getContentHeight() {
        return getApWebView().getContentHeight();
    }

    @Override
    public float getMyScrollX() {
        return getCoreView().getScrollX();
    }

    public float getScrollXValue() {
        return getCoreView().getScrollX();
    }

    /**
     * True when deletedWeb holds any closed pages, even if the core history has no forward entry.
     */
    @Override
    public boolean canGoForward(ArrayList<Bundle> deletedWeb) {
        return deletedWeb.size() > 0 || getApWebView().canGoForward();
    }

    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        getUcWebView().setDrawingCacheEnabled(enabled);
    }

    @Override
    public void destroyDrawingCache() {
        getUcWebView().destroyDrawingCache();
    }

    /**
     * Original URL of the last back/forward entry; an empty list gives index -1, and any exception
     * yields an empty string.
     */
    @Override
    public String getLastUrl() {
        try {
            APWebBackForwardList listApWeb = getApWebView().copyBackForwardList();
            APWebHistoryItem item = listApWeb.getItemAtIndex(listApWeb.getSize() - 1);
            return item.getOriginalUrl();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        WebView web = getUcWebView();
        web.getCoreView().scrollTo(x, y);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        getApWebView().setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }

    @Override
    public void setVisibility(int visibility) {
        getUcWebView().setVisibility(visibility);
    }

    /**
     * Pausing applies the full freeze, with video and audio paused.
     */
    @Override
    public void pause() {
        setStatus_indongjiewithmusic(true);
    }

    /**
     * Unfreezes JavaScript, records the current page's single domain as start host and pushes the
     * URL to the controller. It then shows the video view and reapplies the day or night style.
     */
    @Override
    public void resumeCurrent(AlphaAnimation fmAlphaAnimation, WebViewController mContext) {
        setStatus_indongjie(false);
        setStartHost(UrlUtils.getSingleDomain(getApWebView().getUrl()));
        mContext.updateUrl(getApWebView().getUrl());
        if (getVideoview() != null) {
            getVideoview().showVideoView();
        }
        setDayOrNight(!BaseApplication.getInstance().isNightMode());
    }

    @Override
    public boolean canWebGoForward() {
        return getApWebView().canGoForward();
    }

    @Override
    public void goForward() {
        getApWebView().goForward();
    }

    /**
     * False when the page's single domain is in the WebVideoControl host list. Otherwise it is
     * true only if PowerDao does not deny the domain and the instead-web-player setting is on;
     * e.g. an unlisted, allowed domain with the setting off yields false. If a lookup throws, the
     * exception is printed and the remaining checks still run.
     */
    public boolean shouldUseCustomPlayer() {
        String url = null;
        try {
            url = UrlUtils.getSingleDomain(getUrl());
            WebVideoControl webVideoCtrol = ((BrowserHost) context).getWebVideoControl();
            if(webVideoCtrol!=null && !TextUtils.isEmpty(url) && webVideoCtrol.getHosts().contains(url))
                return false;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return PowerDao.getPaceStatus(url) != PowerBean.Status.deny && BrowserSettings.getInstance().isInsteadWebPlayer();
    }

    /**
     * Installs the page's media factory on the UC kit from CoreFactory: MediaPlayerFactoryImpl
     * when shouldUseCustomPlayer holds, otherwise a stub that declines all media and creates no
     * player or controller.
     */
    public void initMediaPlayer() {
        if (shouldUseCustomPlayer()) {
            CoreFactory.getUCMobileWebKit().setMediaPlayerFactory(new MediaPlayerFactoryImpl(this));
        } else {
            CoreFactory.getUCMobileWebKit().setMediaPlayerFactory(new MediaPlayerFactory() {
                @Override
                public boolean valid() {
                    return true;
                }

                @Override
                public void init(Context p0, Settings p1, String p2) {
                    Log.e("setMediaPlayerFactory", p2);
                }

                @Override
                public MediaPlayer create(int i, Context p1, String p2, boolean p3, boolean p4, String url2) {

                    // The stub only forwards a non-empty URL to the host as a BROWSERSURE resource
                    // when a sniffing setting is on, then returns null.
                    if (!TextUtils.isEmpty(url2) && (BrowserSettings.getInstance().isSniffVideo() || BrowserSettings.getInstance().isInsteadWebPlayer() || BrowserSettings.getInstance().isXiutanVideo()))
                        ((BrowserHost) context).openResource(url2, false, null, ResourceKind.BROWSERSURE, null);
                    return null;
                }

                @Override
                public com.uc.webview.export.media.MediaController createMediaController(int i, Context c) {
                    return null;
                }

                @Override
                public boolean isMediaSupported(String el) {
                    return false;
                }

                @Override
                public boolean isTypeSupported(String el) {
                    return false;
                }

                @Override
                public String[] typeSupports() {
                    return new String[0];
                }

                @Override
                public String playerName() {
                    return "vellanex";
                }

                @Override
                public boolean mediaControllerOnlyForSelfPlayer() {
                    return false;
                }
            });
        }
    }

    /**
     * Nothing is intercepted when there is no FastScroller.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gestureHandler != null && gestureHandler.onInterceptTouchEvent(ev);
    }

    /**
     * Maps the stored index to a percentage: 0 gives 200, 1 gives 150, 2 gives 100, 3 gives 75, 4
     * gives 50; any other value leaves the zoom unchanged.
     */
    @Override
    public void setTextZoom(int text_zoom) {
        MySettings mySettings = getMySetting();
        switch (text_zoom) {
            case 0:
                mySettings.setTextZoom(200);
                break;
            case 1:
                mySettings.setTextZoom(150);
                break;
            case 2:
                mySettings.setTextZoom(100);
                break;
            case 3:
                mySettings.setTextZoom(75);
                break;
            case 4:
                mySettings.setTextZoom(50);
                break;
            default:
                break;
        }

    }

    // 捕获整页长截图，通过回调返回 Bitmap
    @Override
    public void captureLongBitmapAsync(WebContainer.BitmapCallback callback) {
        View view = getUcWebView();
        if (BaseApplication.getInstance().isNightMode()) {
            view.setBackgroundColor(context.getResources().getColor(R.color.nightgray));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.daygray));
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    view.measure(View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED));
                    view.layout(0, 0, view.getMeasuredWidth(),
                            view.getMeasuredHeight());
                    view.setDrawingCacheEnabled(true);
                    view.buildDrawingCache();
                    // The bitmap matches the measured content size: 1080 by 9000 pixels at two
                    // bytes per pixel needs about 19 MB, so OutOfMemoryError is caught separately.
                    Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                            view.getMeasuredHeight(), Bitmap.Config.RGB_565);
                    Canvas mCanvas = new Canvas(bitmap);
                    Paint mPaint = new Paint();
                    mCanvas.drawBitmap(bitmap, 0, view.getMeasuredHeight(),
                            mPaint);
                    view.draw(mCanvas);
                    callback.onBitmap(bitmap);
                    view.setBackgroundColor(Color.TRANSPARENT);
                } catch (OutOfMemoryError e) {
                    callback.onBitmap(null);
                    view.setBackgroundColor(Color.TRANSPARENT);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onBitmap(null);
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }, 1500);
    }


    @Override
    public boolean getIsTop() {
        return getApWebView().getScrollY() == 0;
    }

    @Override
    public String getRealUrl() {
        return getApWebView().getUrl();
    }

    /**
     * Paints the gray background and waits 300 ms on the application handler. It then reads the
     * drawing cache, passes it to the callback, and clears and disables the cache before restoring
     * transparency. A failure inside the delayed step is only printed and the callback is not
     * called; a failure before posting calls back with null.
     */
    @Override
    public void captureBitmapAsync(final WebContainer.BitmapCallback callback) {

        try {
            View view = getUcWebView();
            if (BaseApplication.getInstance().isNightMode()) {
                view.setBackgroundColor(context.getResources().getColor(R.color.nightgray));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.daygray));
            }


            BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        view.setDrawingCacheEnabled(true);
                        Bitmap bitmap = view.getDrawingCache();
                        callback.onBitmap(bitmap);
                        view.destroyDrawingCache();
                        view.setDrawingCacheEnabled(false);
                        view.setBackgroundColor(Color.TRANSPARENT);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 300);

        } catch (Exception e) {
            callback.onBitmap(null);
            e.printStackTrace();
        }


    }

    @Override
    public void addJavascriptInterface(Object o, String interface_name) {
        getApWebView().addJavascriptInterface(o, interface_name);
    }

    @Override
    public void loadDataWithBaseURL(String urlAfter, String data, String mime, String encoding, String urlBefore) {
        getApWebView().loadDataWithBaseURL(urlAfter, data, mime, encoding, urlBefore);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        getApWebView().postUrl(url, postData);
    }

    @Override
    public void clearHistory() {
        getApWebView().clearHistory();
    }

    @Override
    public String getUserAgentString() {
        return apWebView.getSettings().getUserAgentString();
    }

    /**
     * Full reload: clears the cache including disk files, resets and releases video before the
     * core reloads, then allows the video view to show again.
     */
    @Override
    public void reload() {
        getApWebView().clearCache(true);
        reloadInternal();
        getVideoview().setNotShowVideo(false);
    }

    @Override
    public Bitmap getFavicon() {
        return getApWebView().getFavicon();
    }

    /**
     * Unlike reload, this keeps the cache and leaves setNotShowVideo untouched.
     */
    public void reloadInternal() {
        videoHelper.resetVideoState();
        videoHelper.releaseVideo();
        getApWebView().reload();
    }

    public void setWebKey(String webKey) {
        this.webKey = webKey;
    }

    /**
     * Runs the task on the UC view's message queue after time milliseconds; nothing is scheduled
     * when there is no view.
     */
    public void postDelayedTask(Runnable task, int time) {
        WebView web = getUcWebView();
        if (web != null)
            web.postDelayed(task, time);
    }

    public void setWebBackground(int color) {
        WebView web = getUcWebView();
        if (web != null)
            web.setBackgroundColor(color);
    }

    /**
     * Replaces the core scroll callback with one that runs the internal bookkeeping first and then
     * the given callback; a later call replaces the earlier external callback.
     */
    public void setScrollCallback(ScrollChangedCallback h5ScrollChangedCallback) {
        getApWebView().setOnScrollChangedCallback(new H5ScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                pageScrollCallback.onScroll(l, t);
                h5ScrollChangedCallback.onScroll(l, t);
            }
        });
    }

    public void goBackPage() {
        getApWebView().goBack();
    }

    /**
     * Adapts the core download event, passing its arguments in the order url, contentDisposition,
     * mimetype, userAgent, contentLength.
     */
    public void setDownloadCallback(DownloadCallback custDownloadListener) {
        getApWebView().setDownloadListener(new APDownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                custDownloadListener.onDownload(url, contentDisposition, mimetype, userAgent, contentLength);

            }
        });
    }
}
