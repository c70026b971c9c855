/*
 * A WebView subclass whose constructors apply no settings, so callers must run one of the two init
 * methods before loading pages. getTitle falls back from the engine's title to a stored title and
 * then to the URL. loadJs runs script through loadUrl on old API levels and through
 * evaluateJavascript from the main thread otherwise. initWebViewSettings sets up JavaScript, zoom,
 * cache and storage paths and also installs a chrome client that stores page titles into the title
 * field; initWebViewSettings2 applies the same settings but installs no clients.
 */
package browser.jiexi;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.syswebview.DefaultChromeClient;

public class SysNoinitWebView extends WebView {

    /**
     * Holds the last title passed to setTitle, which the chrome client set up in
     * initWebViewSettings calls on each received title; it stays empty until then.
     */
    String title = "";

    public SysNoinitWebView(Context context) {
        super(context);
    }

    public SysNoinitWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SysNoinitWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SysNoinitWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SysNoinitWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Returns the first non-empty of the engine title, the stored title and the URL; for example,
     * with no engine title and a stored "News", it returns "News", and with both empty it returns
     * getUrl, which can be null before any load.
     */
    @Override
    public String getTitle() {
        if (!TextUtils.isEmpty(super.getTitle()))
            return super.getTitle();
        if (!TextUtils.isEmpty(title))
            return title;
        return getUrl();
    }

    /**
     * Below KitKat the script goes through loadUrl, so it must be a "javascript:" URL; from KitKat
     * up, a call from any thread other than the main one does nothing, and the result passed to
     * the callback is discarded.
     */
    public void loadJs(String script) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl(script);

        } else {
            // only evaluated when called on the main thread
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                evaluateJavascript(script, new ValueCallback<String>() {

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

    /**
     * Must run before content loads for the settings to affect it; calling it again replaces both
     * clients.
     */
    public void initWebViewSettings() {
        final WebSettings mWebSettings = this.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSavePassword(true); //保存密码
        // -1 is the value of WebSettings.LOAD_DEFAULT, so cached resources are used by normal HTTP
        // cache rules.
        mWebSettings.setCacheMode(-1);
        // API 19 and up get a hardware layer, and only older versions fall back to a software
        // layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 硬件动画
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 硬件动画
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File pages may still load, since file access stays on, but script in them cannot
            // read other file URLs or reach other origins.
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
        mWebSettings.setMinimumFontSize(12);//设置 WebView 支持的最小字体大小，默认为 8
        mWebSettings.setGeolocationEnabled(true);
        // One directory from BrowserSettings serves as the geolocation, database and app-cache
        // path, so all three stores share it.
        String dir = BrowserSettings.getInstance().getCachePath(getContext());
        //设置 Application Caches 缓存目录
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setGeolocationDatabasePath(dir);
        mWebSettings.setDatabasePath(dir);
        mWebSettings.setAppCachePath(dir);
        requestFocus();
        // Long.MAX_VALUE sets no practical limit on app-cache size.
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setDisplayZoomControls(false);
        setWebChromeClient(new DefaultChromeClient() {

            // Cancelling the result and returning true shows no dialog, and the page's alert call
            // returns at once.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String titletext) {
                // The cast holds because this client is installed only on this class's own
                // instance.
                SysNoinitWebView ctx = (SysNoinitWebView) view;
                ctx.setTitle(titletext);
                super.onReceivedTitle(view, titletext);
            }
        });
        setWebViewClient(new WebViewClient() {
            // Returning false makes the WebView load every requested URL itself; the request-based
            // overload is only called from API 21 up.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
    }

    /**
     * Applies the same settings as initWebViewSettings but leaves the chrome and web view clients
     * as they are, so alerts and titles are not captured by this class unless the caller installs
     * its own client.
     */
    public void initWebViewSettings2() {
        final WebSettings mWebSettings = this.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSavePassword(true); //保存密码
        mWebSettings.setCacheMode(-1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 硬件动画
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 硬件动画
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebSettings.setLoadsImagesAutomatically(true);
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
        mWebSettings.setMinimumFontSize(12);//设置 WebView 支持的最小字体大小，默认为 8
        mWebSettings.setGeolocationEnabled(true);
        String dir = BrowserSettings.getInstance().getCachePath(getContext());
        //设置 Application Caches 缓存目录
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setGeolocationDatabasePath(dir);
        mWebSettings.setDatabasePath(dir);
        mWebSettings.setAppCachePath(dir);
        requestFocus();
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setDisplayZoomControls(false);
    }
}
