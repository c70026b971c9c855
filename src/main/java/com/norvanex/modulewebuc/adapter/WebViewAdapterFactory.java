/*
 * Adapts the embedded browser engine's request, history, settings, hit-test, dialog, fullscreen
 * and SSL objects to the container's own interfaces, so container code works only with those
 * interfaces. Each wrap method takes one engine object and returns an anonymous implementation
 * that keeps a reference to it and forwards calls at the moment they are made, rather than copying
 * values when the wrapper is built. The one conversion in the other direction,
 * toWebResourceResponse, builds a new engine response from container data. getInstance hands out
 * one shared instance, and the factory keeps no other state, so every wrapper depends only on the
 * argument it was built from.
 */
package com.norvanex.modulewebuc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alipay.mobile.nebula.webview.APJsPromptResult;
import com.alipay.mobile.nebula.webview.APJsResult;
import com.alipay.mobile.nebula.webview.APWebBackForwardList;
import com.alipay.mobile.nebula.webview.APWebChromeClient;
import com.alipay.mobile.nebula.webview.APWebHistoryItem;
import com.uc.webview.export.SslErrorHandler;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebSettings;
import com.uc.webview.export.WebView;
import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.handler.SslHandler;
import com.norvanex.modulewebbase.webview.WebChromeCallback;
import com.norvanex.modulewebbase.webcontainer.JsPromptCallback;
import com.norvanex.modulewebbase.webcontainer.JsResultCallback;
import com.norvanex.modulewebbase.webcontainer.RequestData;
import com.norvanex.modulewebbase.webcontainer.WebResponseData;
import com.norvanex.modulewebbase.webcontainer.HitTestResult;
import com.norvanex.modulewebbase.webcontainer.BackForwardList;
import com.norvanex.modulewebbase.webcontainer.WebHistoryItem;

import java.util.Map;

public class WebViewAdapterFactory {
    /**
     * Stays null until the first getInstance call creates the instance; that same object is kept
     * from then on.
     */
    static private WebViewAdapterFactory instance = null;

    /**
     * Check-then-create: the first call builds the instance and every later call returns that same
     * object. The factory has no per-call state, so sharing one instance between callers does not
     * change what any wrapper returns.
     */
    public static WebViewAdapterFactory getInstance() {
        if (instance == null)
            instance = new WebViewAdapterFactory();
        return instance;
    }

    /**
     * Each getter reads from the wrapped request when it is called, so this wrapper never holds a
     * snapshot of the URL, method or flags.
     */
    public RequestData wrapResourceRequest(final WebResourceRequest webResourceRequest) {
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
                return webResourceRequest.hasGesture();
            }

            @Override
            public String getMethod() {
                return webResourceRequest.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                // No copy is made here: whatever map the engine returns reaches the caller
                // unchanged.
                return webResourceRequest.getRequestHeaders();
            }
        };
    }

    /**
     * Only the MIME type, encoding and data are passed on. For example, data with MIME type
     * "text/html" and encoding "utf-8" becomes an engine response carrying those same two strings
     * and the same data object.
     */
    public WebResourceResponse toWebResourceResponse(WebResponseData webResourceResponseBase) {
        if (webResourceResponseBase != null) {
            return new WebResourceResponse(webResourceResponseBase.getMimeType(), webResourceResponseBase.getEncoding(),
                    webResourceResponseBase.getData());
        }
        // A null input maps to a null result, so a caller with no response data gets null back
        // rather than an exception.
        return null;
    }


    /**
     * The favicon, URLs and title are read from the entry on every call. The argument is not
     * checked here, so with a null entry each getter would throw NullPointerException when called.
     */
    public WebHistoryItem wrapHistoryItem(APWebHistoryItem currentItem) {
        return new WebHistoryItem() {
            @Override
            public Bitmap getFavicon() {
                return currentItem.getFavicon();
            }

            @Override
            public String getOriginalUrl() {
                return currentItem.getOriginalUrl();
            }

            @Override
            public String getTitle() {
                return currentItem.getTitle();
            }

            @Override
            public String getUrl() {
                return currentItem.getUrl();
            }
        };
    }

    /**
     * Index and size come from the engine list at call time; the wrapper caches neither.
     */
    public BackForwardList wrapBackForwardList(final APWebBackForwardList origin) {
        return new BackForwardList() {
            @Override
            public int getCurrentIndex() {
                return origin.getCurrentIndex();
            }

            @Override
            public WebHistoryItem getCurrentItem() {
                // Each call builds a new wrapper, so two calls return different objects for the
                // same entry; compare their URLs, not the objects. With no current item there is
                // nothing to wrap, and null is returned.
                APWebHistoryItem currentItem = origin.getCurrentItem();
                return currentItem == null ? null : wrapHistoryItem(currentItem);
            }

            @Override
            public WebHistoryItem getItemAtIndex(int i) {
                // Unlike getCurrentItem, the engine item goes to wrapHistoryItem without a null
                // check, and each call builds a fresh wrapper for the entry at index i.
                APWebHistoryItem itemAtIndex = origin.getItemAtIndex(i);
                return wrapHistoryItem(itemAtIndex);
            }

            @Override
            public int getSize() {
                return origin.getSize();
            }
        };
    }

    /**
     * Settings fall into groups: some pairs forward in both directions (zoom support, media
     * gesture rule, text zoom, image loading, user agent, cache mode); some setters forward while
     * the getter returns a fixed false (JavaScript, DOM storage, database, wide viewport, overview
     * mode, file URL access); supportMultipleWindows is the reverse, a forwarding getter with a
     * no-op setter; the rest ignore their argument and return false, 0 or null. Only forwarding
     * getters report the engine's values.
     */
    public MySettings wrapSettings(final WebSettings settings) {
        return new MySettings() {
            @Override
            public void setSupportZoom(boolean bo) {
                settings.setSupportZoom(bo);
            }

            @Override
            public boolean supportZoom() {
                return settings.supportZoom();
            }

            @Override
            public boolean getMediaPlaybackRequiresUserGesture() {
                return settings.getMediaPlaybackRequiresUserGesture();
            }

            @Override
            public void setMediaPlaybackRequiresUserGesture(boolean b) {
                settings.setMediaPlaybackRequiresUserGesture(b);
            }

            // Fixed answer: setBuiltInZoomControls below ignores its argument, so this stays false
            // whatever was set.
            @Override
            public boolean getBuiltInZoomControls() {
                return false;
            }

            @Override
            public void setBuiltInZoomControls(boolean b) {

            }

            @Override
            public boolean getDisplayZoomControls() {
                return false;
            }

            @Override
            public void setDisplayZoomControls(boolean b) {

            }

            @Override
            public boolean getAllowFileAccess() {
                return false;
            }

            @Override
            public void setAllowFileAccess(boolean b) {

            }

            @Override
            public boolean getAllowContentAccess() {
                return false;
            }

            @Override
            public void setAllowContentAccess(boolean ba) {
            }

            @Override
            public boolean getLoadWithOverviewMode() {
                return false;
            }

            // Forwards to the engine, while getLoadWithOverviewMode above returns false without
            // reading the engine settings.
            @Override
            public void setLoadWithOverviewMode(boolean ba) {
                settings.setLoadWithOverviewMode(ba);
            }

            @Override
            public boolean getSaveFormData() {
                return false;
            }

            @Override
            public void setSaveFormData(boolean ba) {

            }

            @Override
            public boolean getSavePassword() {
                return false;
            }

            @Override
            public void setSavePassword(boolean ba) {

            }

            @Override
            public int getTextZoom() {
                // The text zoom value passes through unchanged in both directions; no scaling or
                // clamping is done here.
                return settings.getTextZoom();
            }

            @Override
            public void setTextZoom(int te) {
                settings.setTextZoom(te);
            }

            // The enum-valued getters here (text size, default zoom, layout algorithm, plugin
            // state) all return null, so callers reading them must handle null.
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
            public void setUseWideViewPort(boolean bo) {
                settings.setUseWideViewPort(bo);
            }

            @Override
            public void setSupportMultipleWindows(boolean b) {

            }

            // The getter reads the engine, but setSupportMultipleWindows above is a no-op, so this
            // reports only the engine's own value.
            @Override
            public boolean supportMultipleWindows() {
                return settings.supportMultipleWindows();
            }

            @Override
            public LayoutAlgorithm getLayoutAlgorithm() {
                return null;
            }

            @Override
            public void setLayoutAlgorithm(LayoutAlgorithm layoutAlgorithm) {

            }

            // All six font-family getters return null and their setters drop the value, so font
            // families are never passed to the engine through this wrapper.
            @Override
            public String getStandardFontFamily() {
                return null;
            }

            @Override
            public void setStandardFontFamily(String string) {

            }

            @Override
            public String getFixedFontFamily() {
                return null;
            }

            @Override
            public void setFixedFontFamily(String string) {

            }

            @Override
            public String getSansSerifFontFamily() {
                return null;
            }

            @Override
            public void setSansSerifFontFamily(String string) {

            }

            @Override
            public String getSerifFontFamily() {
                return null;
            }

            @Override
            public void setSerifFontFamily(String string) {

            }

            @Override
            public String getCursiveFontFamily() {
                return null;
            }

            @Override
            public void setCursiveFontFamily(String string) {

            }

            @Override
            public String getFantasyFontFamily() {
                return null;
            }

            @Override
            public void setFantasyFontFamily(String string) {

            }

            // Font sizes work the same way: the four getters return 0 and their setters ignore the
            // argument.
            @Override
            public int getMinimumFontSize() {
                return 0;
            }

            @Override
            public void setMinimumFontSize(int i) {

            }

            @Override
            public int getMinimumLogicalFontSize() {
                return 0;
            }

            @Override
            public void setMinimumLogicalFontSize(int i) {

            }

            @Override
            public int getDefaultFontSize() {
                return 0;
            }

            @Override
            public void setDefaultFontSize(int i) {

            }

            @Override
            public int getDefaultFixedFontSize() {
                return 0;
            }

            @Override
            public void setDefaultFixedFontSize(int i) {

            }

            // Forwarded in both directions, so what is set here is what the engine reports back.
            @Override
            public boolean getLoadsImagesAutomatically() {
                return settings.getLoadsImagesAutomatically();
            }

            @Override
            public void setLoadsImagesAutomatically(boolean bo) {
                settings.setLoadsImagesAutomatically(bo);
            }

            @Override
            public boolean getBlockNetworkImage() {
                return false;
            }

            @Override
            public void setBlockNetworkImage(boolean b) {

            }

            // Returns false even after setJavaScriptEnabled(true) has been forwarded, so this
            // value does not reflect the engine setting.
            @Override
            public boolean getJavaScriptEnabled() {
                return false;
            }

            @Override
            public void setJavaScriptEnabled(boolean bo) {
                settings.setJavaScriptEnabled(bo);
            }

            @Override
            public void setGeolocationDatabasePath(String s) {

            }

            @Override
            public void setAppCacheEnabled(boolean b) {

            }

            @Override
            public void setAppCachePath(String s) {

            }

            @Override
            public boolean getDatabaseEnabled() {
                return false;
            }

            @Override
            public void setDatabaseEnabled(boolean bo) {
                settings.setDatabaseEnabled(bo);
            }

            @Override
            public boolean getDomStorageEnabled() {
                return false;
            }

            @Override
            public void setDomStorageEnabled(boolean bo) {
                settings.setDomStorageEnabled(bo);
            }

            @Override
            public String getDatabasePath() {
                return null;
            }

            @Override
            public void setDatabasePath(String path) {

            }

            @Override
            public void setGeolocationEnabled(boolean bo) {
                settings.setGeolocationEnabled(bo);
            }

            @Override
            public boolean getAllowUniversalAccessFromFileURLs() {
                return false;
            }

            @Override
            public void setAllowUniversalAccessFromFileURLs(boolean bo) {
                settings.setAllowUniversalAccessFromFileURLs(bo);
            }

            @Override
            public boolean getAllowFileAccessFromFileURLs() {
                return false;
            }

            @Override
            public void setAllowFileAccessFromFileURLs(boolean ba) {
                settings.setAllowFileAccessFromFileURLs(ba);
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
            public void setJavaScriptCanOpenWindowsAutomatically(boolean bo) {
                settings.setJavaScriptCanOpenWindowsAutomatically(bo);
            }

            @Override
            public String getDefaultTextEncodingName() {
                return null;
            }

            @Override
            public void setDefaultTextEncodingName(String encoding) {

            }

            // The user agent passes both ways untouched, while getDefaultUserAgent below returns
            // null instead of asking the engine.
            @Override
            public String getUserAgentString() {
                return settings.getUserAgentString();
            }

            @Override
            public void setUserAgentString(String ua) {
                settings.setUserAgentString(ua);
            }

            @Override
            public String getDefaultUserAgent(Context context) {
                return null;
            }

            @Override
            public void setNeedInitialFocus(boolean needInitialFocus) {

            }

            @Override
            public int getCacheMode() {
                return settings.getCacheMode();
            }

            // The mode int is passed as is, so callers must use the engine's own cache-mode
            // constants; no mapping happens here.
            @Override
            public void setCacheMode(int mode) {
                settings.setCacheMode(mode);
            }

            @Override
            public void setEnableFastScroller(boolean set) {

            }

            @Override
            public void setPageCacheCapacity(int number) {

            }

            // Also passed to the engine as a raw int, with no range check here.
            @Override
            public void setMixedContentMode(int mode) {
                settings.setMixedContentMode(mode);

            }
        };
    }

    /**
     * Unlike the other wrap methods, a null argument is caught here and mapped to null. getType
     * returns the engine's integer unchanged, so callers compare it against the engine's hit-test
     * type constants.
     */
    public HitTestResult wrapHitTestResult(final WebView.HitTestResult hitTestResult) {
        if (hitTestResult == null)
            return null;
        return new HitTestResult() {
            @Override
            public int getType() {
                return hitTestResult.getType();
            }

            @Override
            public String getExtra() {
                return hitTestResult.getExtra();
            }
        };
    }

    /**
     * cancel and confirm each call straight through to the engine result object given here.
     */
    public JsResultCallback wrapJsResult(final APJsResult result) {
        return new JsResultCallback() {
            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }
        };
    }

    /**
     * Container code ends the custom (fullscreen) view by calling onCustomViewHidden, which goes
     * straight to the engine callback.
     */
    public WebChromeCallback.FullscreenCallback wrapCustomViewCallback(final APWebChromeClient.CustomViewCallback customViewCallback) {
        return new WebChromeCallback.FullscreenCallback() {
            @Override
            public void onCustomViewHidden() {
                customViewCallback.onCustomViewHidden();
            }
        };
    }

    /**
     * The wrapper holds the engine prompt result, so answering through it answers that one engine
     * prompt.
     */
    public JsPromptCallback wrapJsPromptResult(final APJsPromptResult apJsPromptResult) {
        return new JsPromptCallback() {
            @Override
            public void cancel() {
                apJsPromptResult.cancel();
            }

            @Override
            public void confirm(String result) {
                // The answer text reaches the engine unchanged, including when it is null.
                apJsPromptResult.confirm(result);
            }
        };
    }

    /**
     * proceed and cancel go straight to the engine's handler, so the choice made through this
     * wrapper is the one the engine acts on for that SSL error.
     */
    public SslHandler wrapSslErrorHandler(final SslErrorHandler handler) {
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
