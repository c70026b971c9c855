/*
 * Wraps a SysInerWebView behind the InnerWebView interface so the rest of the browser works with
 * its own callback and data types instead of android.webkit ones. Calls flow down to the wrapped
 * view, mostly behind a null check on webView. Events flow up through anonymous WebViewClient,
 * WebChromeClient and DownloadListener adapters, which convert platform objects via
 * WebViewAdapterFactory and pass this adapter to the callbacks. The owner receives the adapter
 * through OnWebViewReadyCallback during construction. Night mode is toggled by loading a
 * javascript: URL that adds or removes injected style elements in the current page.
 */
package com.norvanex.modulewebsys.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.webview.DownloadCallback;
import com.norvanex.modulewebbase.webview.InnerWebView;
import com.norvanex.modulewebbase.webview.WebChromeCallback;
import com.norvanex.modulewebbase.webview.WebViewClientCallback;
import com.norvanex.modulewebbase.webcontainer.GeoPermissionCallback;
import com.norvanex.modulewebbase.webcontainer.HitTestResult;
import com.norvanex.modulewebbase.webcontainer.JsResultCallback;
import com.norvanex.modulewebbase.webcontainer.RequestData;
import com.norvanex.modulewebbase.webcontainer.ScrollChangedCallback;
import com.norvanex.modulewebsys.view.adapter.WebViewAdapterFactory;

import java.util.Map;

public class SysWebViewAdapter implements InnerWebView {
    /**
     * Converts platform request, response and hit-test objects into the module's own types. It is
     * created lazily by getWebHelper, so read it only through that method.
     */
    WebViewAdapterFactory webHelper;
    /**
     * The view returned by getView, assigned once in the constructor. Most methods check it for
     * null and then do nothing or return a fallback value.
     */
    SysInerWebView webView;
    /**
     * The view is created before callBack.onCreated runs, so the callback can already use getView
     * and the other delegating methods. The callback receives the adapter before the constructor
     * returns, while webHelper is still unset until first use.
     */
    public SysWebViewAdapter(Context context, OnWebViewReadyCallback callBack) {
        webView = new SysInerWebView(context);
        callBack.onCreated(this);
    }

    /**
     * Builds the factory on the first call and reuses the same instance afterwards, so every
     * converter below shares one helper.
     */
    public WebViewAdapterFactory getWebHelper() {
        if (webHelper == null)
            webHelper = new WebViewAdapterFactory();
        return webHelper;
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void setBackgroundColor(int black) {
        // This pattern is repeated by most delegating methods: with no wrapped view, the call is
        // ignored instead of throwing.
        if (webView == null) return;
        webView.setBackgroundColor(black);
    }

    @Override
    public HitTestResult getHitTestResult() {
        // Returns null when there is no view. Otherwise the factory converts the platform result
        // into the module's HitTestResult.
        if (webView == null) return null;
        return getWebHelper().wrapHitTestResult(webView.getHitTestResult());
    }

    @Override
    public void setWebViewClient(WebViewClientCallback webViewClient) {
        if (webView == null) return;
        // Each call installs a fresh platform client that bridges to webViewClient and replaces
        // any earlier one. Callbacks receive this adapter as their view argument.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // The platform default decision is passed to the callback as origin; the base
                // WebViewClient returns false, meaning the WebView loads the URL itself. The
                // callback's return value is what the WebView sees, so the callback can keep or
                // override the default.
                boolean origin = super.shouldOverrideUrlLoading(webView, webResourceRequest);
                return webViewClient.shouldOverrideUrlLoading(SysWebViewAdapter.this,
                        getWebHelper().wrapRequest(webResourceRequest), origin);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                // The callback runs before the base implementation, both here and for the
                // page-started event below.
                webViewClient.onPageFinished(SysWebViewAdapter.this, url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                webViewClient.onPageStarted(SysWebViewAdapter.this, url, favicon);
                super.onPageStarted(view, url, favicon);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                // The request is wrapped for the callback, and the callback's response is
                // converted back to a platform WebResourceResponse by the same factory.
                return getWebHelper()
                        .wrapResponse(webViewClient
                                .shouldInterceptRequest(SysWebViewAdapter.this, getWebHelper().wrapRequest(webResourceRequest)));
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // This older overload gives only a URL string. A RequestData is synthesized whose
                // getUrl parses that string and whose other members return fixed values, so
                // callbacks cannot tell main-frame, redirect or gesture requests apart here.
                return getWebHelper().wrapResponse(webViewClient
                        .shouldInterceptRequest(SysWebViewAdapter.this, new RequestData() {

                            @Override
                            public Uri getUrl() {
                                return Uri.parse(url);
                            }

                            @Override
                            public boolean isForMainFrame() {
                                // The string-only overload uses fixed answers: not main frame, not
                                // a redirect, no gesture, and null method and headers. Callbacks
                                // must therefore handle null from getMethod and getRequestHeaders.
                                return false;
                            }

                            @Override
                            public boolean isRedirect() {
                                return false;
                            }

                            @Override
                            public boolean hasGesture() {
                                return false;
                            }

                            @Override
                            public String getMethod() {
                                return null;
                            }

                            @Override
                            public Map<String, String> getRequestHeaders() {
                                return null;
                            }
                        }));
            }
        });
    }

    @Override
    public void clearFocus() {
        if (webView == null) return;
        webView.clearFocus();
    }

    @Override
    public void clearAnimation() {
        if (webView == null) return;
        webView.clearAnimation();
    }

    @Override
    public void stopLoading() {
        if (webView == null) return;
        webView.stopLoading();
    }

    @Override
    public void clearHistory() {
        if (webView == null) return;
        webView.clearHistory();
    }

    @Override
    public void clearSslPreferences() {
        if (webView == null) return;
        webView.clearSslPreferences();
    }


    @Override
    public void freeMemory() {
        if (webView == null) return;
        webView.freeMemory();
    }

    @Override
    public void setWebChromeClient(WebChromeCallback custWebViewChromeClient) {
        if (webView == null) return;
        // Replaces any earlier chrome client. Each override converts platform arguments to the
        // module's callback types and forwards them to custWebViewChromeClient, passing this
        // adapter where a view is expected.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // The platform CustomViewCallback is wrapped so the receiver can end fullscreen
                // through FullscreenCallback.onCustomViewHidden, which hands the signal straight
                // back to the WebView.
                custWebViewChromeClient.onShowCustomView(view, new WebChromeCallback.FullscreenCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        customViewCallback.onCustomViewHidden();
                    }
                });
            }

            @Override
            public void onHideCustomView() {
                custWebViewChromeClient.onHideCustomView();
            }

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                custWebViewChromeClient.onProgressChanged(SysWebViewAdapter.this, newProgress);
            }

            @Override
            public View getVideoLoadingProgressView() {
                return custWebViewChromeClient.getVideoLoadingProgressView();
            }

            @Override
            public boolean onJsConfirm(android.webkit.WebView view, String url, String message, JsResult result) {
                // The callback's boolean is returned as-is. With true, the WebView shows no dialog
                // of its own and waits for confirm or cancel on the wrapper, which forward to the
                // platform JsResult. Alerts below follow the same rule.
                return custWebViewChromeClient.onJsConfirm(SysWebViewAdapter.this, url, message, new JsResultCallback() {
                    @Override
                    public void cancel() {
                        result.cancel();
                    }

                    @Override
                    public void confirm() {
                        result.confirm();
                    }
                });
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result) {
                return custWebViewChromeClient.onJsAlert(SysWebViewAdapter.this, url, message, new JsResultCallback() {
                    @Override
                    public void cancel() {
                        result.cancel();
                    }

                    @Override
                    public void confirm() {
                        result.confirm();
                    }
                });
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Prompts and file choosers are not forwarded to the callback; the base
                // WebChromeClient handling applies.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                custWebViewChromeClient.onReceivedTitle(SysWebViewAdapter.this, title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The callback's decision is passed back unchanged: the origin, whether to allow,
                // and whether to remember the choice.
                custWebViewChromeClient.onGeolocationPermissionsShowPrompt(origin, new GeoPermissionCallback.Callback() {

                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        callback.invoke(origin, allow, retain);
                    }
                });
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        if (webView == null) return;
        webView.loadUrl(url);
    }

    @Override
    public void loadDataWithBaseURL(String url, String html, String mimeType, String endoding, Object o) {
        if (webView == null) return;
        webView.loadDataWithBaseURL(url, html, mimeType, endoding, null);
    }

    @Override
    public void onPause() {
        if (webView == null) return;
        webView.onPause();
    }

    @Override
    public void onResume() {
        if (webView == null) return;
        webView.onResume();
    }

    @Override
    public void pauseTimers() {
        if (webView == null) return;
        webView.pauseTimers();
    }

    @Override
    public void destroy() {
        if (webView == null) return;
        webView.destroy();
    }

    @Override
    public void reload() {
        if (webView == null) return;
        webView.reload();
    }

    @Override
    public void setScrollChangedCallback(ScrollChangedCallback h5ScrollChangedCallback) {

    }

    /**
     * Receives the adapter from inside its constructor, once the wrapped view exists.
     */
    public interface OnWebViewReadyCallback {
        void onCreated(SysWebViewAdapter sysWebViewAdapter);
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> resultCallback) {
        if (webView == null) return;
        // Runs the script in the current page. resultCallback receives the script's result as a
        // string, as the platform evaluateJavascript delivers it.
        webView.evaluateJavascript(js, resultCallback);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        if (webView == null) return;
        webView.setOnLongClickListener(longClickListener);

    }

    @Override
    public void postDelayed(Runnable runnable, int time) {
        if (webView == null) return;
        // time is the delay in milliseconds and is handed to View.postDelayed, so the runnable
        // runs on the view's UI thread.
        webView.postDelayed(runnable, time);
    }

    @Override
    public MySettings getSettings() {
        if (webView == null) return null;
        // Falls back to null when there is no view, so callers need to check. Otherwise the
        // settings object comes from the wrapped view.
        return webView.getMySetting();
    }

    @Override
    public String getUrl() {
        // Returns an empty string rather than null when there is no wrapped view. With a view,
        // WebView.getUrl can still return null before any page has loaded.
        if (webView == null) return "";
        return webView.getUrl();
    }

    @Override
    public void addJavascriptInterface(Object o, String s) {
        if (webView == null) return;
        webView.addJavascriptInterface(o, s);
    }

    @Override
    public int getScrollY() {
        if (webView == null) return 0;
        return webView.getScrollY();
    }


    @Override
    public void scrollTo(int x, int y) {
        if (webView == null) return;
        webView.scrollTo(x, y);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public void goBack() {
        if (webView == null) return;
        webView.goBack();
    }

    @Override
    public void setDownloadListener(DownloadCallback custDownloadListener) {
        if (webView == null) return;
        // The download arguments are plain values, so they pass to the module's DownloadCallback
        // unchanged with no factory conversion.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                custDownloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    @Override
    public boolean canGoForward() {
        // Asks the wrapped view through its own canWebGoForward method rather than
        // WebView.canGoForward.
        return webView.canWebGoForward();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void setDayOrNight(boolean isNight) {
        // Both branches load a javascript: URL through loadUrl, which runs the script in the
        // current page without navigating. This branch removes the link and style elements
        // carrying the two injected ids, dropping any styling applied earlier.
        if (isNight) {
            //白天模式
            String css = "javascript:(function () {" +
                    "var link=document.getElementById(\"yjbrowser_night_mode_style\");" +
                    "if(link!=null){link.parentNode.removeChild(link);}" +
                    "var style=document.getElementById(\"yjbrowser_night_mode_style2\");" +
                    "if(style!=null){style.parentNode.removeChild(style);}" +
                    "})();";
            loadUrl(css);
        } else {
            // This branch builds one CSS string, inner, that darkens backgrounds, lightens text,
            // dims images and inverts iframes, all marked !important so they win over page styles.
            // The script injects it twice under fixed ids: once as a link with a data:text/css URL
            // and once as a style element. Each injection first removes an earlier copy with the
            // same id, so repeated calls leave one of each. The elements go into head, or into
            // body when the page has no head. Finally, font and P elements get an inline text
            // colour and body's background is made transparent.
            String css = "javascript:(function(){" +
                    //前景色
                    "var fontcolor=\"728195\";" +
                    //背景色
                    "var bgcolor=\"2121216b\";" +
                    "var inner=" +
                    "\"img{filter: brightness(0.7) !important} " +
                    //图片亮度降低
                    "iframe{filter: invert(1) brightness(0.7) !important} " +
                    "html, body , html * { color: #eeeeee !important; background-color: #\"+bgcolor+\" !important; } " +
                    "img, html video {z-index: 1}" +
                    "html * {border-color: #555555 !important} " +
                    "cite,  cite * {color: #029833 !important}" +
                    "html :link, html :link * {color: #8db2e5 !important} " +
                    "input,  textarea {background-color: #333333 !important} " +
                    "a,p {background-color: rgba(255, 255, 255, 0.01) !important}" +
                    "html :visited, html :visited * {color: rgb(211, 138, 138) !important}" +
                    "html, html::before, html body, html body::before,  input,  select, button {background-image: none !important}" +
                    "html video, code { background: transparent !important; }" +
                    "\";" +
                    //判断存在则删除头部
                    "var e=document.getElementById(\"yjbrowser_night_mode_style\");" +
                    "e&&document.getElementsByTagName(\"head\")[0].removeChild(e);" +
                    "if(document.getElementById(\"yjbrowser_night_mode_style\")){return}" +
                    "css=document.createElement(\"link\")," +
                    "css.id=\"yjbrowser_night_mode_style\"," +
                    "css.rel=\"stylesheet\"," +
                    "css.href='data:text/css,  '+inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);" +
                    //再次尝试头部制造法
                    "var e=document.getElementById(\"yjbrowser_night_mode_style2\");" +
                    "e&&document.getElementsByTagName(\"head\")[0].removeChild(e);" +
                    "if(document.getElementById(\"yjbrowser_night_mode_style2\")){return}" +
                    "css=document.createElement(\"style\")," +
                    "css.id=\"yjbrowser_night_mode_style2\"," +
                    "css.innerHTML=inner," +
                    "document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);" +
                    //设置font和P标签的文字颜色
                    "var ps=document.getElementsByTagName(\"font\");" +
                    "for(var i=0;i<ps.length;i++){" +
                    "ps[i].style=\"color: #\"+fontcolor+\" !important;\"" +
                    "};" +
                    "ps=document.getElementsByTagName(\"P\");" +
                    "for(var i=0;i<ps.length;i++){" +
                    "ps[i].style=\"color: #\"+fontcolor+\" !important;\"" +
                    "}" +
                    "document.querySelector(\"body\").style.setProperty('background-color','transparent','important')" +
                    "})();";

            // The injected elements live only in the current document, and a new page load starts
            // without them, so the script has to run again for each page.
            loadUrl(css);

        }

    }


}
