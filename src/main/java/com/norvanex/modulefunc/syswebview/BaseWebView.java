/*
 * WebView subclass that applies one fixed set of settings from every constructor, suppresses
 * JavaScript alert dialogs and remembers page titles. It routes each resource request through an
 * optional PageEvent before falling back to the shared cache interceptor, and passes page-finished
 * callbacks to the same PageEvent. A subclass can override initWebViewSettings to add settings and
 * install its PageEvent; that override runs inside this constructor, before the subclass's own
 * field initializers.
 */
package com.norvanex.modulefunc.syswebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.norvanex.modulebase.views.baseWeb.LollipopFixedWebView;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;

public class BaseWebView extends LollipopFixedWebView {
    /**
     * Last title reported by onReceivedTitle; it starts empty and is read only as a fallback in
     * getTitle.
     */
    String title = "";

    public BaseWebView(Context context) {
        super(context);
        initWebViewSettings();
    }

    public BaseWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initWebViewSettings();
    }

    public BaseWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initWebViewSettings();
    }

    @Override
    public String getTitle() {
        // Prefers the WebView's own title, then the stored one, then the URL, so a page with no
        // title yet yields its address; each check treats null and empty alike.
        if (!TextUtils.isEmpty(super.getTitle()))
            return super.getTitle();

        if (!TextUtils.isEmpty(title))
            return title;

        return getUrl();

    }

    public void loadJs(String js) {
        // Before KitKat there is no evaluateJavascript, so the script string is handed to loadUrl
        // as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl(js);
        } else {
            // evaluateJavascript is called only from the main thread; from any other thread the
            // script is silently dropped, and the result value is ignored either way.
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
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The Lollipop and KitKat branches both pick hardware layering and only versions below
        // KitKat get software, e.g. API 18 gets LAYER_TYPE_SOFTWARE and API 21 gets
        // LAYER_TYPE_HARDWARE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        mWebSettings.setSupportMultipleWindows(false);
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
        mWebSettings.setGeolocationEnabled(false);
        mWebSettings.setDomStorageEnabled(true);
        setWebChromeClient(new DefaultChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling and returning true marks the alert handled, so no dialog is shown and
                // the script resumes as if it was dismissed.
                result.cancel();
                return true;
            }

            // The cast holds because this anonymous client is created here and installed only on
            // this view.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                ((BaseWebView) view).setTitle(title);
                super.onReceivedTitle(view, title);
            }
        });


        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView itself load every link and redirect in place.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (mEvent != null)
                    mEvent.onPageFinished2(webView, url);

                super.onPageFinished(webView, url);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The PageEvent gets first say; only when it returns null does the cache
                // interceptor handle the request, and with no PageEvent the interceptor is asked
                // directly.
                if (mEvent != null) {
                    WebResourceResponse webResourceResponse = mEvent.interceptRequest2(request);
                    if (webResourceResponse == null) {
                        webResourceResponse = WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
                    }
                    return webResourceResponse;
                } else {
                    return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
                }
            }
        });


    }

    /**
     * Inner, non-static class, so each instance is bound to an enclosing BaseWebView; its methods
     * are package-private, so implementations must live in this package.
     */
    public abstract class PageEvent {
        abstract void onPageFinished2(WebView webView, String url);

        abstract WebResourceResponse interceptRequest2(WebResourceRequest request);
    }

    /**
     * Stays null until setEvent is called, and both client callbacks skip it while null.
     */
    private PageEvent mEvent;

    public void setEvent(PageEvent event) {
        mEvent = event;
    }
}
