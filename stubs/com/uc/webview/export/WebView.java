/*
 * Builds an Android WebView as the core, sized to fill this frame, wraps its settings, and
 * installs one CoreClient and one CoreChromeClient on it in the constructor. Those two adapters
 * read the client and chromeClient fields at each callback, so a client set later takes effect
 * without touching the core. Each callback converts the core's requests, errors, responses and
 * auth or SSL handlers into the same-named UC types before handing them on, and converts an
 * intercepted response back with toCore. Most other public methods forward straight to the core.
 * onCreateWindow relays through a Handler on the main looper: the UC client gets a message that
 * carries a UC transport, and when that message is sent, the handler copies the chosen view's core
 * (or null) into the core's transport and sends the core's original message. isDestroied reports
 * only whether destroy has been called on this object.
 */
package com.uc.webview.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.uc.webview.export.extension.RenderProcessGoneDetail;

/**
 * Stand-in for the UC web SDK's WebView. There is no UC core here: the view holds an Android
 * android.webkit.WebView as its core view and hands its work on to it. The UC clients receive the
 * core's callbacks converted to UC types, with this view in place of the core.
 */
public class WebView extends FrameLayout {
    private final android.webkit.WebView core;
    private final WebSettings settings;
    private WebViewClient client = new WebViewClient();
    private WebChromeClient chromeClient = new WebChromeClient();
    private boolean destroyed;

    public WebView(Context context) {
        super(context);
        core = new android.webkit.WebView(context);
        addView(core, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(core.getSettings());
        core.setWebViewClient(new CoreClient());
        core.setWebChromeClient(new CoreChromeClient());
    }

    /** The view that draws the page and scrolls. */
    public android.webkit.WebView getCoreView() {
        return core;
    }

    public WebSettings getSettings() {
        return settings;
    }

    /** Null restores the default client. */
    public void setWebViewClient(WebViewClient client) {
        this.client = client != null ? client : new WebViewClient();
    }

    /** Null restores the default client. */
    public void setWebChromeClient(WebChromeClient client) {
        this.chromeClient = client != null ? client : new WebChromeClient();
    }

    public void loadUrl(String url) {
        core.loadUrl(url);
    }

    public void reload() {
        core.reload();
    }

    public void stopLoading() {
        core.stopLoading();
    }

    public boolean canGoBack() {
        return core.canGoBack();
    }

    public void goBack() {
        core.goBack();
    }

    public void goForward() {
        core.goForward();
    }

    public String getUrl() {
        return core.getUrl();
    }

    public void clearHistory() {
        core.clearHistory();
    }

    public void clearSslPreferences() {
        core.clearSslPreferences();
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        core.evaluateJavascript(script, resultCallback);
    }

    public void addJavascriptInterface(Object object, String name) {
        core.addJavascriptInterface(object, name);
    }

    public void onPause() {
        core.onPause();
    }

    public void onResume() {
        core.onResume();
    }

    /** Pauses the timers of all web views of the process, as Android's does. */
    public void pauseTimers() {
        core.pauseTimers();
    }

    public void destroy() {
        destroyed = true;
        core.destroy();
    }

    public boolean isDestroied() {
        return destroyed;
    }

    public HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult result = core.getHitTestResult();
        return result == null ? null : new HitTestResult(result.getType(), result.getExtra());
    }

    public void findAllAsync(String find) {
        core.findAllAsync(find);
    }

    public void findNext(boolean forward) {
        core.findNext(forward);
    }

    public void clearMatches() {
        core.clearMatches();
    }

    public void setFindListener(final FindListener listener) {
        core.setFindListener(listener == null ? null : new android.webkit.WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                listener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
            }
        });
    }

    public PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return core.createPrintDocumentAdapter(documentName);
    }

    public void saveWebArchive(String filename) {
        core.saveWebArchive(filename);
    }

    /** Sets the page background as well, which the core draws over this view. */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        core.setBackgroundColor(color);
    }

    /** The core receives the touches, so it gets the listener. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        core.setOnTouchListener(listener);
    }

    /** The core receives the touches, so it gets the listener. */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        core.setOnLongClickListener(listener);
    }

    /** What is under a point of the page; the type codes are Android's. */
    public static class HitTestResult {
        private final int type;
        private final String extra;

        HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }

    public interface FindListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }

    /** Carries the view that a new window opens in back to the page that asked for it. */
    public static class WebViewTransport {
        private WebView webView;

        public synchronized void setWebView(WebView webView) {
            this.webView = webView;
        }

        public synchronized WebView getWebView() {
            return webView;
        }
    }

    /** Passes the core's page-loading callbacks to the UC client. */
    private class CoreClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(WebView.this, new WebResourceRequest(request));
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
            WebResourceResponse response = client.shouldInterceptRequest(WebView.this, new WebResourceRequest(request));
            return response == null ? null : response.toCore();
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            client.onPageStarted(WebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            client.onPageFinished(WebView.this, url);
        }

        @Override
        public void onLoadResource(android.webkit.WebView view, String url) {
            client.onLoadResource(WebView.this, url);
        }

        @Override
        public void onPageCommitVisible(android.webkit.WebView view, String url) {
            client.onPageCommitVisible(WebView.this, url);
        }

        @Override
        public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
            client.doUpdateVisitedHistory(WebView.this, url, isReload);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error) {
            client.onReceivedError(WebView.this, new WebResourceRequest(request), new WebResourceError(error));
        }

        @Override
        public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceResponse errorResponse) {
            client.onReceivedHttpError(WebView.this, new WebResourceRequest(request), new WebResourceResponse(errorResponse));
        }

        @Override
        public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
            client.onFormResubmission(WebView.this, dontResend, resend);
        }

        @Override
        public void onReceivedHttpAuthRequest(android.webkit.WebView view, android.webkit.HttpAuthHandler handler, String host, String realm) {
            client.onReceivedHttpAuthRequest(WebView.this, new HttpAuthHandler(handler), host, realm);
        }

        @Override
        public void onReceivedLoginRequest(android.webkit.WebView view, String realm, String account, String args) {
            client.onReceivedLoginRequest(WebView.this, realm, account, args);
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, SslError error) {
            client.onReceivedSslError(WebView.this, new SslErrorHandler(handler), error);
        }

        @Override
        public boolean shouldOverrideKeyEvent(android.webkit.WebView view, KeyEvent event) {
            return client.shouldOverrideKeyEvent(WebView.this, event);
        }

        @Override
        public void onUnhandledKeyEvent(android.webkit.WebView view, KeyEvent event) {
            client.onUnhandledKeyEvent(WebView.this, event);
        }

        @Override
        public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
            client.onScaleChanged(WebView.this, oldScale, newScale);
        }

        @Override
        public boolean onRenderProcessGone(android.webkit.WebView view, android.webkit.RenderProcessGoneDetail detail) {
            return client.onRenderProcessGone(WebView.this, new RenderProcessGoneDetail(detail.didCrash()));
        }
    }

    /** Passes the core's browser-UI callbacks to the UC chrome client. */
    private class CoreChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            chromeClient.onProgressChanged(WebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            chromeClient.onReceivedTitle(WebView.this, title);
        }

        @Override
        public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
            chromeClient.onReceivedIcon(WebView.this, icon);
        }

        @Override
        public void onReceivedTouchIconUrl(android.webkit.WebView view, String url, boolean precomposed) {
            chromeClient.onReceivedTouchIconUrl(WebView.this, url, precomposed);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            chromeClient.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            chromeClient.onHideCustomView();
        }

        /**
         * The UC client answers with a UC transport; once it sends its message, the new view's
         * core goes into the core's transport and the core's message is sent.
         */
        @Override
        public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
            final WebViewTransport transport = new WebViewTransport();
            Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    WebView newView = transport.getWebView();
                    ((android.webkit.WebView.WebViewTransport) resultMsg.obj)
                            .setWebView(newView == null ? null : newView.core);
                    resultMsg.sendToTarget();
                    return true;
                }
            });
            return chromeClient.onCreateWindow(WebView.this, isDialog, isUserGesture, Message.obtain(handler, 0, transport));
        }

        @Override
        public void onRequestFocus(android.webkit.WebView view) {
            chromeClient.onRequestFocus(WebView.this);
        }

        @Override
        public void onCloseWindow(android.webkit.WebView window) {
            chromeClient.onCloseWindow(WebView.this);
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result) {
            return chromeClient.onJsAlert(WebView.this, url, message, result);
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView view, String url, String message, JsResult result) {
            return chromeClient.onJsConfirm(WebView.this, url, message, result);
        }

        @Override
        public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return chromeClient.onJsPrompt(WebView.this, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsBeforeUnload(android.webkit.WebView view, String url, String message, JsResult result) {
            return chromeClient.onJsBeforeUnload(WebView.this, url, message, result);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            chromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            chromeClient.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return chromeClient.onConsoleMessage(consoleMessage);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return chromeClient.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return chromeClient.getVideoLoadingProgressView();
        }

        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback) {
            chromeClient.getVisitedHistory(callback);
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return chromeClient.onShowFileChooser(WebView.this, filePathCallback, fileChooserParams);
        }
    }
}
