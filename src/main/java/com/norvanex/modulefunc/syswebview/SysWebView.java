/*
 * Standalone WebView that, like BaseWebView, applies fixed settings at construction and stores
 * titles. It also enables file access, saved passwords, geolocation and image loading, cancels
 * alert, confirm and prompt dialogs, and tracks the current address and host itself. loadUrl and
 * the page-started callback both feed pageStarted, and getUrl returns that tracked address, so
 * UrlInterceptClient can pass the page address and host to AdBlocker. The boolean constructor
 * selects initWebViewSettings2, whose client has no page-started hook.
 */
package com.norvanex.modulefunc.syswebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvanex.modulebase.views.baseWeb.LollipopFixedWebView;

import java.net.URL;

public class SysWebView extends LollipopFixedWebView {
    String title = "";

    public SysWebView(Context context) {
        super(context);
        initWebViewSettings();
    }

    public SysWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initWebViewSettings();
    }

    public SysWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initWebViewSettings();
    }

    /**
     * The flag's value is never read; choosing this constructor alone selects
     * initWebViewSettings2.
     */
    public SysWebView(Context context, boolean b) {
        super(context);
        initWebViewSettings2();
    }

    @Override
    public String getTitle() {
        // Falls back to the stored title and then to getUrl, which here is the tracked address, so
        // a fresh view with neither returns an empty string.
        if (!TextUtils.isEmpty(super.getTitle()))
            return super.getTitle();

        if (!TextUtils.isEmpty(title))
            return title;

        return getUrl();

    }

    public void loadJs(String js) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat the script goes through the overridden loadUrl, so pageStarted also
            // records the script string as the current address.
            loadUrl(js);
        } else {
            // On KitKat and later the script runs only when called on the main thread and is
            // dropped otherwise; its result is discarded.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void initWebViewSettings() {
        WebSettings mWebSettings = this.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);   // 启用内置缩放装置
        mWebSettings.setSavePassword(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Hardware layering from KitKat up, software below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        mWebSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setNeedInitialFocus(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setDefaultFontSize(16);
        mWebSettings.setMinimumFontSize(12);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setDomStorageEnabled(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Links and redirects reach pageStarted here, keeping getUrl and getHost in step
                // with navigation inside the page.
                pageStarted(url);
            }
        });
        setWebChromeClient(new DefaultChromeClient() {

            // Alert, confirm and prompt are all cancelled and reported handled, so no dialog
            // appears; a cancelled confirm gives the script false and a cancelled prompt gives
            // null.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                ((SysWebView) view).setTitle(title);
                super.onReceivedTitle(view, title);
            }
        });
    }

    /**
     * Uses the same settings and chrome client as initWebViewSettings, but its WebViewClient does
     * not override onPageStarted, so navigation inside the page leaves the tracked address and
     * host unchanged.
     */
    public void initWebViewSettings2() {
        WebSettings mWebSettings = this.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);   // 启用内置缩放装置
        mWebSettings.setSavePassword(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        mWebSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setNeedInitialFocus(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setDefaultFontSize(16);
        mWebSettings.setMinimumFontSize(12);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setDomStorageEnabled(true);

        setWebChromeClient(new DefaultChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                ((SysWebView) view).setTitle(title);
                super.onReceivedTitle(view, title);
            }
        });

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    /**
     * Tracked address and host; both start empty and are replaced only by pageStarted.
     */
    private String mUrl = "";
    private String mHost = "";

    @Override
    public void loadUrl(String url) {
        // Records the address before loading, so getUrl and getHost already reflect it while the
        // page is still loading.
        pageStarted(url);
        super.loadUrl(url);
    }


    /** A page loaded here, or reached by a link or a redirect, becomes the address and host. */
    void pageStarted(String url) {
        // mUrl is assigned before parsing, so an address java.net.URL cannot parse still becomes
        // the URL while the host keeps its previous value; e.g. after a page on example.com,
        // loading about:blank sets mUrl to about:blank, new URL throws on the about scheme, and
        // mHost stays example.com.
        try {
            mUrl = url;
            mHost = new URL(url).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    public String getHost() {
        return mHost;
    }
}
