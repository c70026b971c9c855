/*
 * Runs the system WebView pages shown in one tab container. init stores the container and the
 * shared clients and builds a first spare page. Each loadUrl attaches the spare to the container
 * and loads the URL in it, and about 50 ms later preloadWebView builds the next spare. Every page
 * gets its own ClientBridge and ChromeBridge, which pass engine callbacks to the shared clients
 * with the container in place of the raw WebView. Some of those events are dropped when the page's
 * webkey differs from the container's key. The fields currentWebView and ready are shared by the
 * synchronized loadUrl, destroyWebView and preloadWebView, and init must run before any of them
 * because createWebView reads what init sets.
 */
package com.norvanex.modulewebsys.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefsHelper;
import com.norvanex.modulebase.data.resource.type.ResourceKind;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.StringSplitUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulewebbase.BaseChromeClient;
import com.norvanex.modulewebbase.DownloadCallback;
import com.norvanex.modulewebbase.YjWebViewClient;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.HttpAuthHandler2;
import com.norvanex.modulewebsys.view.adapter.WebViewAdapterFactory;

import custom.WebJsBridge;
import custom.YjWebView;

import java.util.Map;

/**
 * The system-WebView counterpart of the UC WebViewManager: keeps one prepared spare view; loadUrl
 * shows it in the tab and a short delay later the next spare is prepared. The engine callbacks
 * are passed on to the tab's shared clients with the tab (or the page view) instead of the
 * WebView.
 */
public class SysWebViewManager {
    /**
     * Used to prepare preferences and, when it is a BrowserHost, to open new windows and report
     * sniffed resources.
     */
    private final Context context;
    /**
     * The tab's view that hosts the pages; the shared clients receive it as the source of events,
     * and its key decides which page counts as current.
     */
    private YjWebView container;
    private BaseChromeClient chromeClient;
    private YjWebViewClient webClient;
    private DownloadCallback downloadListener;
    private Object jsInterface;
    /**
     * The six agents are built on the first applyUserAgent call and then kept for the life of the
     * manager.
     */
    private String[] userAgents;
    /**
     * The page the next loadUrl will show while ready is true, or the page it last showed while
     * ready is false.
     */
    private SysInerWebView currentWebView;
    /**
     * True while currentWebView is an unused spare.
     */
    private boolean ready;

    public SysWebViewManager(Context context) {
        this.context = context;
    }

    /**
     * Must run before loadUrl. The first view is prepared here and shown by loadUrl.
     */
    public void init(YjWebView container, BaseChromeClient chromeClient, YjWebViewClient webClient,
                     DownloadCallback downloadListener, WebJsBridge jsInterface) {
        this.container = container;
        this.chromeClient = chromeClient;
        this.webClient = webClient;
        this.downloadListener = downloadListener;
        this.jsInterface = jsInterface;
        // createWebView reads the container, clients, listener and interface assigned above, so it
        // has to come after them.
        currentWebView = createWebView();
        ready = true;
    }

    public synchronized void loadUrl(String url, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Two loads within the 50 ms delay find ready false, so a new page is built here instead
        // of reusing the page already shown.
        if (!ready) {
            currentWebView = createWebView();
        }
        SysInerWebView webView = currentWebView;
        // addView throws for a child that already has a parent, so the page is first removed from
        // any earlier one.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // The user agent is set before the load so that the first request already carries it.
        applyUserAgent(webView, url);
        container.addView(webView, new RelativeLayout.LayoutParams(-1, -1));
        // A null or empty header map takes the plain loadUrl path.
        if (headers != null && headers.size() > 0) {
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
        // The spare is marked used before the post, so the preload that runs 50 ms later sees
        // ready false and builds the next page.
        ready = false;
        webView.postDelayed(this::preloadWebView, 50);
    }

    /**
     * Takes the view out of the tab and destroys it; the clients are detached first because they
     * are shared with the other views.
     */
    public synchronized void destroyWebView(ViewGroup parent, SysInerWebView webView) {
        parent.removeView(webView);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.setDownloadListener(null);
        // destroy runs only after the page is out of the layout and its clients are cleared.
        webView.destroy();
        // If a spare is already prepared, preloadWebView returns without building another.
        container.postDelayed(this::preloadWebView, 50);
    }

    /**
     * The ready check stops it from replacing an unused spare, so repeated posts build at most one
     * page between two loads.
     */
    private synchronized void preloadWebView() {
        if (ready) {
            return;
        }
        currentWebView = createWebView();
        ready = true;
    }

    /**
     * Each page gets bridges that hold their own page reference, so that its callbacks can be
     * checked against the container's key.
     */
    private SysInerWebView createWebView() {
        SysInerWebView webView = new SysInerWebView(container, context, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Downloads go to the shared listener with the container added as the first argument.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                downloadListener.onDownloadStart(container, url, userAgent, contentDisposition, mimetype, contentLength));
        webView.setWebViewClient(new ClientBridge(webView));
        webView.setWebChromeClient(new ChromeBridge(webView));
        // Page scripts reach the bridge object under the name JSInterface.
        webView.addJavascriptInterface(jsInterface, "JSInterface");
        // Storage and cookie settings are applied to each new page, so a change of ignore mode
        // takes effect on the next page built.
        applyCookieSettings(webView);
        return webView;
    }

    /**
     * Ignore mode 2 (no trace) turns off DOM storage, databases and cookies and wipes the cookies.
     */
    private void applyCookieSettings(SysInerWebView webView) {
        // Only mode 2 turns storage off; every other value keeps it on.
        boolean keep = BaseApplication.getInstance().getIgnoreMode() != 2;
        webView.getSettings().setDomStorageEnabled(keep);
        webView.getSettings().setDatabaseEnabled(keep);
        // CookieManager is a single instance for the app's WebViews, so accepting and wiping
        // cookies also affects the other pages, while third-party cookies are set for this view
        // only.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(keep);
        cookieManager.setAcceptThirdPartyCookies(webView, keep);
        if (!keep) {
            cookieManager.removeAllCookies(null);
            // flush writes the emptied cookie store out at once instead of waiting.
            cookieManager.flush();
        }
    }

    /**
     * "ua_s" picks the user agent: 0 the default with the app suffix, 1 desktop, 2 iPhone, 3-5
     * the user's own ua1-ua3. Except for desktop, a UA saved for the host ("ua" + md5(host)) wins.
     */
    private void applyUserAgent(SysInerWebView webView, String url) {
        if (userAgents == null) {
            // The default agent keeps the part of the system agent before "Chrome"; when the split
            // yields nothing, a fixed prefix is used instead.
            String[] parts = StringSplitUtils.split(webView.getSettings().getUserAgentString(), "Chrome");
            userAgents = new String[]{
                    (parts.length > 0 ? parts[0] : "Mozilla/5.0 (Linux; U; Android 10; zh-CN; 16s Build/QKQ1.191222.002) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 ") + AppConstants.USER_AGENT_SUFFIX + " powser by Chrome Mobile Safari/537.36",
                    "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/99.0.2924.90 Safari/537.36 RainSeeExplorer/9.4.2.17629",
                    "Mozilla/5.0 (iPhone 84; CPU iPhone OS 10_3_3 like Mac OS X) AppleWebKit/603.3.8 (KHTML, like Gecko) Version/10.0 MQQBrowser/7.8.0 Mobile/14G60 Safari/8536.25 MttCustomUA/2 QBWebViewType/1 WKType/1",
                    SettingsStore.getValue("ua1", ""),
                    SettingsStore.getValue("ua2", ""),
                    SettingsStore.getValue("ua3", ""),
            };
        }
        // The helper is prepared before the per-host lookup below reads from it.
        SharedPrefsHelper.init(context);
        try {
            String ua = userAgents[0];
            // Only a one-character choice is used; for example "3" selects ua1, while "12" keeps
            // the default agent at index 0.
            String choice = SettingsStore.getValue("ua_s", "0").trim();
            if (choice.length() == 1) {
                // A non-digit or a digit above 5 throws here and is caught below, so the page's
                // agent is left unchanged.
                int index = Integer.parseInt(choice);
                ua = userAgents[index];
                if (index != 1) {
                    String host = UrlUtils.getHost(url);
                    String hostUa = SharedPrefsHelper.getString("ua" + Md5Utils.md5(host), "");
                    if (!TextUtils.isEmpty(hostUa)) {
                        // Records the page's webkey for the host whenever a per-host agent is
                        // applied.
                        BrowserSettings.getInstance().putHostWebKey(host, webView.getWebkey());
                        ua = hostUa;
                    }
                }
            }
            if (!TextUtils.equals(webView.getSettings().getUserAgentString(), ua)) {
                webView.getSettings().setUserAgentString(ua);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Events of a view that is no longer the tab's current page are dropped.
     */
    private boolean isCurrent(SysInerWebView webView) {
        // TextUtils.equals treats two null keys as equal, so a page without a webkey counts as
        // current when the container has no key.
        return TextUtils.equals(webView.getWebkey(), container.getKey());
    }

    /**
     * Passes the system client callbacks of one page to the shared web client, giving it the
     * container, or the page where noted, instead of the WebView.
     */
    private class ClientBridge extends WebViewClient {
        /**
         * The page this bridge was built for; it is used for the current-page check and to keep
         * per-page state.
         */
        private final SysInerWebView page;

        ClientBridge(SysInerWebView page) {
            this.page = page;
        }

        /**
         * Start, finish and commit events reach the shared client only while this page is the
         * container's current page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (isCurrent(page)) {
                webClient.onPageStarted(container, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isCurrent(page)) {
                webClient.onPageFinished(container, url);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (isCurrent(page)) {
                webClient.onPageCommitVisible(container, url);
            }
        }

        /**
         * After the shared client, the first navigation following a user touch may open in a new
         * tab when the "open links in new window" setting is on.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The shared client receives both the page and the container, and a true result ends
            // the handling here.
            if (webClient.shouldOverrideUrlLoading(page, container, WebViewAdapterFactory.getInstance().wrapRequest(request))) {
                return true;
            }
            // Without a user touch, the URL loads in this page as the engine decides.
            if (!page.isTrueouchByUser()) {
                return false;
            }
            // The touch flag is cleared first, so that only one navigation per touch can open a
            // new window.
            page.setTrueouchByUser(false);
            // The setting and a BrowserHost context are both needed; otherwise the link loads in
            // this page.
            if (BrowserSettings.getInstance().isOpenLinkInNewWindow() && context instanceof BrowserHost) {
                ((BrowserHost) context).openLinkInNewWindow(container, false, true, request.getUrl().toString());
                return true;
            }
            return false;
        }

        /**
         * Requests the shared client lets through are offered to the sniffer.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The system WebView calls this off the main thread, so the shared client and the
            // sniffer are called there too; a non-null response skips the sniffer.
            WebResourceResponse response = webClient.shouldInterceptRequest(container, WebViewAdapterFactory.getInstance().wrapRequest(request));
            if (response == null && BrowserSettings.getInstance().isSniffEnabled() && context instanceof BrowserHost) {
                ((BrowserHost) context).addSniffedResource(request.getUrl().toString(), false,
                        request.getRequestHeaders(), ResourceKind.XIUTAN, null);
            }
            return response;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures reach the shared client; subresource errors are ignored.
            if (request.isForMainFrame()) {
                webClient.onReceivedError(container, error.getErrorCode(), error.getDescription().toString(),
                        request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (request.isForMainFrame()) {
                // As above, only the main document's HTTP errors are reported, with status code
                // and reason phrase.
                webClient.onReceivedHttpError(container, errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The proceed-or-cancel decision is left to the shared client through the wrapped
            // handler.
            webClient.onReceivedSslError(container, WebViewAdapterFactory.getInstance().wrapSslErrorHandler(handler), error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // The wrapper lets the shared client use the engine-neutral type, and each of its
            // calls goes straight to the system handler; this event receives the page rather than
            // the container.
            webClient.onReceivedHttpAuthRequest(page, new HttpAuthHandler2() {
                @Override
                public boolean useHttpAuthUsernamePassword() {
                    return handler.useHttpAuthUsernamePassword();
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }

                @Override
                public void proceed(String userName, String password) {
                    handler.proceed(userName, password);
                }
            }, host, realm);
        }

        /**
         * The page's renderer is gone: the user is offered another core. The view must not be
         * used again.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the system that the app has dealt with the lost renderer, so
            // the app process keeps running.
            webClient.showCoreErrorDialog(container);
            return true;
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            // The page stores its new scale before the shared client is told, with the page URL
            // instead of the container.
            page.setScale(newScale);
            webClient.onScaleChanged(view.getUrl(), oldScale, newScale);
        }
    }

    /**
     * Passes chrome callbacks to the shared chrome client with the container; of these, only the
     * title is limited to the current page.
     */
    private class ChromeBridge extends WebChromeClient {
        private final SysInerWebView page;

        ChromeBridge(SysInerWebView page) {
            this.page = page;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is passed on for every page, whether current or not.
            chromeClient.onProgressChanged(container, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (isCurrent(page)) {
                chromeClient.onReceivedTitle(container, title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The system fullscreen callback is wrapped so that the shared client can end
            // fullscreen through the engine-neutral type.
            chromeClient.onShowCustomView(view, WebViewAdapterFactory.getInstance().wrapCustomViewCallback(callback));
        }

        @Override
        public void onHideCustomView() {
            chromeClient.onHideCustomView();
        }

        /**
         * Like the UC bridge, the shared client gets the message as given.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return chromeClient.onCreateWindow(container, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The shared client's result goes back to the system, where false lets the system show
            // its own dialog.
            return chromeClient.onJsAlert(container, url, message, WebViewAdapterFactory.getInstance().wrapJsResult(result));
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return chromeClient.onJsConfirm(container, url, message, WebViewAdapterFactory.getInstance().wrapJsResult(result));
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The prompt result is wrapped so that the shared client can confirm it with a value
            // or cancel it.
            return chromeClient.onJsPrompt(container, url, message, defaultValue,
                    WebViewAdapterFactory.getInstance().wrapJsPromptResult(result));
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // The system callback is passed as a method reference, so the user's answer goes
            // straight to the engine with its origin, allow and retain values.
            chromeClient.onGeolocationPermissionsShowPrompt(container, origin, callback::invoke);
        }
    }
}
