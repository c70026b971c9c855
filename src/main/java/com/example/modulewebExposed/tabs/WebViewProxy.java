/*
 * Wraps an InnerWebView that is created asynchronously and held only once its ready callback
 * fires. Until then webView is null, so every forwarding method does nothing or returns a default
 * such as null, an empty string, zero or false. Once ready, the view is added to the optional
 * container and the WebViewReadyListener is told with this proxy, so callers should wait for
 * onReady before relying on the page.
 */
package com.example.modulewebExposed.tabs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.example.modulewebExposed.jsbridge.JsBridge;
import com.example.modulewebExposed.jsbridge.WebViewPool;
import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.webview.DownloadCallback;
import com.norvanex.modulewebbase.webview.InnerWebView;
import com.norvanex.modulewebbase.webview.WebChromeCallback;
import com.norvanex.modulewebbase.webview.WebViewClientCallback;
import com.norvanex.modulewebbase.webcontainer.ScrollChangedCallback;
import com.norvanex.modulewebsys.view.SysWebViewAdapter;

import custom.WebJsBridge;
import custom.WebViewWrapper;

public class WebViewProxy {

    /**
     * Null before the ready callback, and stays null if WebViewWrapper reports a null view.
     */
    InnerWebView webView;

    /**
     * Called once the wrapped view exists and is attached; never called when a WebViewWrapper path
     * yields a null view.
     */
    public interface WebViewReadyListener {
        void onReady(WebViewProxy webViewProxy);
    }

    /**
     * sysType true builds a SysWebViewAdapter, false a WebViewWrapper; both attach the view to
     * vv_video when given and then notify mcb.
     */
    public WebViewProxy(Context context, ViewGroup vv_video, WebViewReadyListener mcb, boolean sysType) {
        if (sysType) {
            // The adapter path neither checks for a null view nor turns off multiple-window
            // support, unlike the wrapper path.
            new SysWebViewAdapter(context, new SysWebViewAdapter.OnWebViewReadyCallback() {
                @Override
                public void onCreated(SysWebViewAdapter mweb) {
                    webView = mweb;
                    if (vv_video != null) {
                        vv_video.addView(webView.getView());
                    }
                    if (mcb != null)
                        mcb.onReady(WebViewProxy.this);
                }
            });
        } else {
            new WebViewWrapper(context, new WebViewWrapper.ReadyCallback() {
                @Override
                public void onReady(WebViewWrapper mweb) {
                    // A null wrapper means no usable web view: the user sees the unsupported
                    // dialog, webView stays null and mcb is not called.
                    if (mweb == null) {
                        WebViewPool.showUnsupportedDialog(context);
                        return;
                    }
                    webView = mweb;
                    // Multiple windows are turned off before the view is attached or anyone is
                    // notified.
                    webView.getSettings().setSupportMultipleWindows(false);
                    if (vv_video != null) {
                        vv_video.addView(webView.getView());
                    }
                    if (mcb != null)
                        mcb.onReady(WebViewProxy.this);
                }
            });
        }
    }

    public void pauseWebView() {
        if (webView != null) {
            webView.pauseWebView();
        }
    }

    /**
     * Same as the sysType false path of the other constructor, except that a failure while turning
     * off multiple windows is ignored so attaching and notifying still happen.
     */
    public WebViewProxy(Context context, ViewGroup vv_video, WebViewReadyListener mcb) {
        new WebViewWrapper(context, new WebViewWrapper.ReadyCallback() {
            @Override
            public void onReady(WebViewWrapper mWebView) {
                if (mWebView == null) {
                    WebViewPool.showUnsupportedDialog(context);
                    return;
                }
                webView = mWebView;
                try {
                    webView.getSettings().setSupportMultipleWindows(false);
                } catch (Exception e) {
                }
                if (vv_video != null) {
                    vv_video.addView(webView.getView());
                }
                if (mcb != null)
                    mcb.onReady(WebViewProxy.this);
            }
        });
    }

    public void pauseTimers() {
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    public void stop() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    public void clearSslPreferences() {
        if (webView != null) {
            webView.clearSslPreferences();
        }
    }

    public void freeMemory() {
        if (webView != null) {
            webView.freeMemory();
        }
    }

    public void setBackgroundColor(int color) {
        if (webView != null) {
            webView.setBackgroundColor(color);
        }
    }

    public void setWebViewClient(WebViewClientCallback webViewClient) {
        if (webView != null) {
            webView.setWebViewClient(webViewClient);
        }
    }

    public void setWebChromeClient(WebChromeCallback custWebViewChromeClient) {
        if (webView != null) {
            webView.setWebChromeClient(custWebViewChromeClient);
        }
    }

    public void setDownloadListener(DownloadCallback custDownloadListener) {
        if (webView != null) {
            webView.setDownloadListener(custDownloadListener);
        }
    }

    public void setVisibility(int visible) {
        if (webView != null) {
            webView.getView().setVisibility(visible);
        }
    }

    public void loadData(String baseUrl, String htmlContent, String type, String charset, Object failUrl) {
        if (webView != null) {
            webView.loadDataWithBaseURL(baseUrl, htmlContent, type, charset, failUrl);
        }
    }

    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void destroy() {
        if (webView != null) {
            webView.destroy();
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (webView != null) {
            webView.evaluateJavascript(script, callback);
        }
    }

    public void onClose() {
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        if (webView != null) {
            webView.setOnLongClickListener(onLongClickListener);
        }
    }

    public void setScrollChangedCallback(ScrollChangedCallback h5ScrollChangedCallback) {
        if (webView != null) {
            webView.setScrollChangedCallback(h5ScrollChangedCallback);
        }
    }

    /**
     * Before the view is ready the runnable is dropped, not queued, so it never runs.
     */
    public void postDelayed(Runnable runnable, int i) {
        if (webView != null) {
            webView.postDelayed(runnable, i);
        }
    }

    /**
     * Null until ready, so callers adding this view to a layout must wait for onReady.
     */
    public View getView() {
        if (webView == null)
            return null;
        return webView.getView();
    }

    public void setDayOrNight(boolean night) {
        if (webView != null) {
            webView.setDayOrNight(night);
        }
    }

    /**
     * Null until ready; callers must check before changing settings.
     */
    public MySettings getSettings() {
        if (webView == null)
            return null;
        return webView.getSettings();
    }

    public void addJavascriptInterface(Object inJavaScriptLocalKeyObj, String name) {
        if (webView != null) {
            webView.addJavascriptInterface(inJavaScriptLocalKeyObj, name);
        }
    }

    /**
     * The JsBridge is wrapped in WebJsBridge and registered under name; before the view is ready
     * the wrapper is built but not registered, so the page never sees it.
     */
    public void addJavascriptBridge(JsBridge javaBridge, String name) {
        WebJsBridge mInJavaScriptLocalVellaNexObj = new WebJsBridge(javaBridge);
        if (webView != null) {
            webView.addJavascriptInterface(mInJavaScriptLocalVellaNexObj, name);
        }
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    public void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    public String getTitle() {
        return null;
    }

    /**
     * Fire-and-forget form of evaluateJavascript: the script's result is discarded because no
     * callback is passed.
     */
    public void executeJavascript(String javascript) {
        if (webView != null) {
            webView.evaluateJavascript(javascript, null);
        }
    }

    /**
     * Returns an empty string rather than null before the view is ready, so callers can call
     * string methods on it.
     */
    public String getUrl() {
        if (webView == null)
            return "";
        return webView.getUrl();
    }

    /**
     * False until the view exists.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public int getProgress() {
        return 0;
    }

    public boolean isLoading() {
        return false;
    }

    public void setSwipeEnabled(boolean enable) {
    }

    /**
     * 0 before the view exists, the same as a page scrolled to the top.
     */
    public int getScrollY() {
        if (webView == null)
            return 0;
        return webView.getScrollY();
    }

    /**
     * Ignored until ready, so a scroll position applied too early is lost.
     */
    public void scrollTo(int x, int y) {
        if (webView != null) {
            webView.scrollTo(x, y);
        }
    }

}
