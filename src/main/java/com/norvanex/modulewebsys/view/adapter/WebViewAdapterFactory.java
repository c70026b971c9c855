/*
 * Turns android.webkit objects into the modulewebbase interface types through anonymous adapters,
 * one kind per wrap method. Most adapter methods forward to the platform object they hold each
 * time they are called, so values are read live rather than copied when the object is wrapped.
 * Apart from its single lazily created instance, the factory keeps no state. wrapSettings covers
 * only part of the interface: some MySettings members reach WebSettings, and the rest return fixed
 * values or do nothing.
 */
package com.norvanex.modulewebsys.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.handler.SslHandler;
import com.norvanex.modulewebbase.webview.WebChromeCallback.FullscreenCallback;
import com.norvanex.modulewebbase.webcontainer.BackForwardList;
import com.norvanex.modulewebbase.webcontainer.HitTestResult;
import com.norvanex.modulewebbase.webcontainer.JsPromptCallback;
import com.norvanex.modulewebbase.webcontainer.JsResultCallback;
import com.norvanex.modulewebbase.webcontainer.RequestData;
import com.norvanex.modulewebbase.webcontainer.WebHistoryItem;
import com.norvanex.modulewebbase.webcontainer.WebResponseData;

import java.util.Map;

public class WebViewAdapterFactory {

    /**
     * The instance is created on the first call; later calls return that same object.
     */
    public static WebViewAdapterFactory getInstance() {
        if (WebViewAdapterFactory.instance == null)
            WebViewAdapterFactory.instance = new WebViewAdapterFactory();
        return WebViewAdapterFactory.instance;
    }

    private static WebViewAdapterFactory instance;

    /**
     * Each getter reads from the wrapped request when it is called. The URL, method and header map
     * are whatever WebResourceRequest returns at that moment.
     */
    public RequestData wrapRequest(WebResourceRequest webResourceRequest) {
        return new RequestData() {
            @Override
            public Uri getUrl() {
                return webResourceRequest.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return webResourceRequest.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return webResourceRequest.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                // True when the request was started by a user gesture such as a tap, as
                // WebResourceRequest reports it.
                return webResourceRequest.hasGesture();
            }

            @Override
            public String getMethod() {
                return webResourceRequest.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return webResourceRequest.getRequestHeaders();
            }
        };
    }


    /**
     * A null WebResponseData gives a null WebResourceResponse. When returned from
     * shouldInterceptRequest, null lets WebView load the resource itself. The MIME type, encoding,
     * data stream and any response headers are carried over.
     */
    public WebResourceResponse wrapResponse(WebResponseData response) {
        if(response != null){
            WebResourceResponse result = new WebResourceResponse(response.getMimeType(),response.getEncoding(),response.getData());
            // Headers are set only when present; otherwise WebResourceResponse keeps its own
            // default.
            if (response.getResponseHeaders() != null)
                result.setResponseHeaders(response.getResponseHeaders());
            return result;
        }
        return null;
    }


    /**
     * The favicon is always null. Original URL comes from item.getOriginalUrl() and URL from
     * item.getUrl(). The item is not null-checked, so a null item only fails when a getter is
     * called.
     */
    public WebHistoryItem wrapHistoryItem(android.webkit.WebHistoryItem item) {
        return new WebHistoryItem() {
            @Override
            public Bitmap getFavicon() {
                return null;
            }

            @Override
            public String getOriginalUrl() {
                return item.getOriginalUrl();
            }

            @Override
            public String getTitle() {
                return item.getTitle();
            }

            @Override
            public String getUrl() {
                return item.getUrl();
            }
        };
    }

    /**
     * Index-based view of WebView history. getCurrentIndex and getSize come straight from the
     * list, and items are wrapped one at a time as they are asked for.
     */
    public BackForwardList wrapBackForwardList(WebBackForwardList list) {
        return new BackForwardList() {
            @Override
            public int getCurrentIndex() {
                return list.getCurrentIndex();
            }

            @Override
            public WebHistoryItem getCurrentItem() {
                // WebBackForwardList returns no current item when the history is empty; then
                // there is no item to wrap either.
                android.webkit.WebHistoryItem currentItem = list.getCurrentItem();
                return currentItem == null ? null : wrapHistoryItem(currentItem);
            }

            @Override
            public WebHistoryItem getItemAtIndex(int i) {
                android.webkit.WebHistoryItem itemAtIndex = list.getItemAtIndex(i);
                // The item is wrapped as the list returns it, without the null check used for the
                // current item.
                return wrapHistoryItem(itemAtIndex);
            }

            @Override
            public int getSize() {
                return list.getSize();
            }
        };
    }

    public MySettings wrapSettings(WebSettings settings) {

        // Members that call settings act on the live WebView configuration, so a change takes
        // effect on that WebView. The remaining members answer with fixed values.
        return new MySettings() {
            @Override
            public void setSupportZoom(boolean support) {
                // Zoom support is forwarded in both directions, so this setter and supportZoom
                // agree with WebSettings.
                settings.setSupportZoom(support);
            }

            @Override
            public boolean supportZoom() {
                return settings.supportZoom();
            }

            @Override
            public boolean getMediaPlaybackRequiresUserGesture() {
                // WebSettings has this getter from API 17 (JELLY_BEAN_MR1); on older versions the
                // adapter reports true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    return settings.getMediaPlaybackRequiresUserGesture();
                return true;
            }

            @Override
            public void setMediaPlaybackRequiresUserGesture(boolean require) {
                // On versions below API 17 the call is dropped, because WebSettings has no such
                // setter there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    settings.setMediaPlaybackRequiresUserGesture(require);
            }

            @Override
            public boolean getBuiltInZoomControls() {
                // From here, members that do not touch settings return a constant, and their
                // setters keep nothing.
                return false;
            }

            @Override
            public void setBuiltInZoomControls(boolean enabled) {

            }

            @Override
            public boolean getDisplayZoomControls() {
                return false;
            }

            @Override
            public void setDisplayZoomControls(boolean enabled) {

            }

            @Override
            public boolean getAllowFileAccess() {
                return false;
            }

            @Override
            public void setAllowFileAccess(boolean enabled) {
                settings.setAllowFileAccess(enabled);
            }

            @Override
            public boolean getAllowContentAccess() {
                return false;
            }

            @Override
            public void setAllowContentAccess(boolean enabled) {

            }

            @Override
            public boolean getLoadWithOverviewMode() {
                return false;
            }

            @Override
            public void setLoadWithOverviewMode(boolean overview) {

            }

            @Override
            public boolean getSaveFormData() {
                return false;
            }

            @Override
            public void setSaveFormData(boolean save) {

            }

            @Override
            public boolean getSavePassword() {
                return false;
            }

            @Override
            public void setSavePassword(boolean save) {

            }

            @Override
            public int getTextZoom() {
                return 0;
            }

            @Override
            public void setTextZoom(int textZoom) {

            }

            @Override
            public TextSize getTextSize() {
                return null;
            }

            @Override
            public void setTextSize(TextSize textSize) {

            }

            @Override
            public ZoomDensity getDefaultZoom() {
                return null;
            }

            @Override
            public boolean getUseWideViewPort() {
                return false;
            }

            @Override
            public void setUseWideViewPort(boolean use) {

            }

            @Override
            public void setSupportMultipleWindows(boolean support) {
                // When multiple windows are on, WebView reports requests for a new window through
                // WebChromeClient.onCreateWindow instead of loading them in the current view.
                settings.setSupportMultipleWindows(support);
            }

            @Override
            public boolean supportMultipleWindows() {
                return false;
            }

            @Override
            public LayoutAlgorithm getLayoutAlgorithm() {
                return null;
            }

            @Override
            public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {

            }

            @Override
            public String getStandardFontFamily() {
                return null;
            }

            @Override
            public void setStandardFontFamily(String font) {

            }

            @Override
            public String getFixedFontFamily() {
                return null;
            }

            @Override
            public void setFixedFontFamily(String font) {

            }

            @Override
            public String getSansSerifFontFamily() {
                return null;
            }

            @Override
            public void setSansSerifFontFamily(String font) {

            }

            @Override
            public String getSerifFontFamily() {
                return null;
            }

            @Override
            public void setSerifFontFamily(String font) {

            }

            @Override
            public String getCursiveFontFamily() {
                return null;
            }

            @Override
            public void setCursiveFontFamily(String font) {

            }

            @Override
            public String getFantasyFontFamily() {
                return null;
            }

            @Override
            public void setFantasyFontFamily(String font) {

            }

            @Override
            public int getMinimumFontSize() {
                return 0;
            }

            @Override
            public void setMinimumFontSize(int size) {

            }

            @Override
            public int getMinimumLogicalFontSize() {
                return 0;
            }

            @Override
            public void setMinimumLogicalFontSize(int size) {

            }

            @Override
            public int getDefaultFontSize() {
                return 0;
            }

            @Override
            public void setDefaultFontSize(int size) {

            }

            @Override
            public int getDefaultFixedFontSize() {
                return 0;
            }

            @Override
            public void setDefaultFixedFontSize(int size) {

            }

            @Override
            public boolean getLoadsImagesAutomatically() {
                // Image auto-loading is forwarded in both directions. When it is off, WebView does
                // not fetch images on its own.
                return settings.getLoadsImagesAutomatically();
            }

            @Override
            public void setLoadsImagesAutomatically(boolean load) {
                settings.setLoadsImagesAutomatically(load);
            }

            @Override
            public boolean getBlockNetworkImage() {
                return false;
            }

            @Override
            public void setBlockNetworkImage(boolean flag) {

            }

            @Override
            public boolean getJavaScriptEnabled() {
                return false;
            }

            @Override
            public void setJavaScriptEnabled(boolean flag) {
                // The flag is forwarded to WebSettings and decides whether page scripts run.
                settings.setJavaScriptEnabled(flag);
            }

            @Override
            public void setGeolocationDatabasePath(String databasePath) {

            }

            @Override
            public void setAppCacheEnabled(boolean flag) {

            }

            @Override
            public void setAppCachePath(String appCachePath) {

            }

            @Override
            public boolean getDatabaseEnabled() {
                return false;
            }

            @Override
            public void setDatabaseEnabled(boolean flag) {
                // Forwarded to WebSettings; turns the page database storage API on or off.
                settings.setDatabaseEnabled(flag);
            }

            @Override
            public boolean getDomStorageEnabled() {
                return false;
            }

            @Override
            public void setDomStorageEnabled(boolean flag) {
                // Forwarded to WebSettings; turns localStorage and sessionStorage on or off for
                // pages.
                settings.setDomStorageEnabled(flag);
            }

            @Override
            public String getDatabasePath() {
                return null;
            }

            @Override
            public void setDatabasePath(String databasePath) {

            }

            @Override
            public void setGeolocationEnabled(boolean flag) {

            }

            @Override
            public boolean getAllowUniversalAccessFromFileURLs() {
                return false;
            }

            @Override
            public void setAllowUniversalAccessFromFileURLs(boolean flag) {

            }

            @Override
            public boolean getAllowFileAccessFromFileURLs() {
                return false;
            }

            @Override
            public void setAllowFileAccessFromFileURLs(boolean flag) {

            }

            @Override
            public PluginState getPluginState() {
                return null;
            }

            @Override
            public void setPluginState(PluginState state) {

            }

            @Override
            public boolean getJavaScriptCanOpenWindowsAutomatically() {
                return false;
            }

            @Override
            public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {

            }

            @Override
            public String getDefaultTextEncodingName() {
                return null;
            }

            @Override
            public void setDefaultTextEncodingName(String encoding) {

            }

            @Override
            public String getUserAgentString() {
                // The user agent is read from the live settings, so it reflects any earlier
                // setUserAgentString call.
                return settings.getUserAgentString();
            }

            @Override
            public void setUserAgentString(String ua) {
                // WebView sends the new string with later requests; passing null makes it fall
                // back to its default string.
                settings.setUserAgentString(ua);
            }

            @Override
            public String getDefaultUserAgent(Context context) {
                return null;
            }

            @Override
            public void setNeedInitialFocus(boolean flag) {

            }

            @Override
            public int getCacheMode() {
                // Cache mode is one of the WebSettings constants, such as LOAD_DEFAULT or
                // LOAD_CACHE_ELSE_NETWORK, passed through unchanged.
                return settings.getCacheMode();
            }

            @Override
            public void setCacheMode(int mode) {
                // The mode is handed to WebSettings as given; no check is made here.
                settings.setCacheMode(mode);
            }

            @Override
            public void setEnableFastScroller(boolean flag) {

            }

            @Override
            public void setPageCacheCapacity(int i) {

            }

            @Override
            public void setMixedContentMode(int mode) {
                // setMixedContentMode exists from API 21 (LOLLIPOP), and older versions skip the
                // call. mode takes a WebSettings MIXED_CONTENT_* value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    settings.setMixedContentMode(mode);

            }
        };
    }


    public HitTestResult wrapHitTestResult(WebView.HitTestResult getHitTestResult) {
        return new HitTestResult() {
            @Override
            public int getType() {
                // The type is one of the WebView.HitTestResult constants, such as SRC_ANCHOR_TYPE
                // or IMAGE_TYPE, passed through as an int.
                return getHitTestResult.getType();
            }

            @Override
            public String getExtra() {
                // The meaning of extra depends on the type, for example the link URL for
                // SRC_ANCHOR_TYPE or the image URL for IMAGE_TYPE. It can be null.
                return getHitTestResult.getExtra();
            }
        };
    }


    /**
     * The page's alert or confirm dialog stays pending until confirm or cancel is called on this
     * adapter. For a confirm() dialog these make the page see true and false.
     */
    public JsResultCallback wrapJsResult(JsResult result) {
        return new JsResultCallback() {
            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }
        };    }


    public FullscreenCallback wrapCustomViewCallback(WebChromeClient.CustomViewCallback customViewCallback) {
        return new FullscreenCallback() {
            @Override
            public void onCustomViewHidden() {
                // Tells WebView that the fullscreen custom view was dismissed, so it can go back
                // to normal inline rendering.
                customViewCallback.onCustomViewHidden();
            }
        };
    }


    /**
     * The page's prompt() call returns the string given to confirm, or null after cancel.
     */
    public JsPromptCallback wrapJsPromptResult(JsPromptResult apJsPromptResult) {
        return new JsPromptCallback() {
            @Override
            public void cancel() {
                apJsPromptResult.cancel();
            }

            @Override
            public void confirm(String confirm) {
                apJsPromptResult.confirm(confirm);
            }
        };
    }

    /**
     * proceed loads the page despite the certificate error, and cancel stops the load; the page
     * stays pending until one of the two is called.
     */
    public SslHandler wrapSslErrorHandler(SslErrorHandler handler) {
        return new SslHandler() {
            @Override
            public void proceed() {
                handler.proceed();
            }

            @Override
            public void cancel() {
                handler.cancel();
            }
        };
    }
}
