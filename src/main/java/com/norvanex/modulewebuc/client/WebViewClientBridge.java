/*
 * Relays the UC web view's client callbacks to the app's YjWebViewClient listener, handing it the
 * YjWebView, or for authentication and navigation the UcWebView controller, instead of the UC
 * WebView. Page start and finish are relayed only while the controller's web key equals this
 * view's key, and page start first sets up the controller's media player. Navigation is decided in
 * stages: the listener may claim it, then the controller's user-touch flag and the
 * open-in-new-window setting may route it to the host. Interception lets the listener supply a
 * response and otherwise records the request when sniffing is on.
 */
package com.norvanex.modulewebuc.client;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.uc.webview.export.HttpAuthHandler;
import com.uc.webview.export.SslErrorHandler;
import com.uc.webview.export.WebResourceError;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebView;
import com.uc.webview.export.WebViewClient;
import com.uc.webview.export.extension.RenderProcessGoneDetail;
import com.norvanex.modulebase.data.resource.type.ResourceKind;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulewebbase.webcontainer.RequestData;
import com.norvanex.modulewebuc.adapter.WebViewAdapterFactory;

import custom.YjWebView;

import java.util.HashMap;
import java.util.Map;

public class WebViewClientBridge extends WebViewClient {
    private com.norvanex.modulewebbase.YjWebViewClient listener;
    private YjWebView webView;
    private String pendingUrl = "";
    private Map<String, Boolean> urlFlags = new HashMap<>();
    private UcWebView controller;

    public WebViewClientBridge(YjWebView view, UcWebView yjWebView, com.norvanex.modulewebbase.YjWebViewClient paramWebViewClient) {
        this.webView = view;
        this.listener = paramWebViewClient;
        this.controller = yjWebView;
    }

    @Override
    public void onReceivedError(WebView paramWebView, WebResourceRequest paramWebResourceRequest, WebResourceError paramWebResourceError) {
        // Subresource errors are dropped; only main-frame failures reach the listener, as code,
        // description text and URL.
        if (paramWebResourceRequest.isForMainFrame()) {
            this.listener.onReceivedError(this.webView, paramWebResourceError.getErrorCode(), paramWebResourceError.getDescription().toString(), paramWebResourceRequest.getUrl().toString());
        }
    }

    @Override
    public void onReceivedHttpError(WebView paramWebView, WebResourceRequest paramWebResourceRequest, WebResourceResponse paramWebResourceResponse) {
        String msg = paramWebResourceResponse.getReasonPhrase();
        // The listener gets the status code and reason phrase of main-frame responses only.
        if (paramWebResourceRequest.isForMainFrame()) {
            this.listener.onReceivedHttpError(this.webView, paramWebResourceResponse.getStatusCode(),
                    msg);
        }
    }

    @Override
    public void onFormResubmission(WebView paramWebView, Message paramMessage1, Message paramMessage2) {
    }



    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent keyEvent) {

    }

    @Override
    public void onReceivedHttpAuthRequest(WebView paramWebView, HttpAuthHandler paramHttpAuthHandler, String paramString1, String paramString2) {
        // Adapts UC's HttpAuthHandler to the app's handler type; each call goes straight to the UC
        // handler, so the listener's proceed or cancel answers the request.
        com.norvanex.modulewebbase.webcontainer.HttpAuthHandler2 httpAuthHandler2 = new com.norvanex.modulewebbase.webcontainer.HttpAuthHandler2() {
            @Override
            public boolean useHttpAuthUsernamePassword() {
                return paramHttpAuthHandler.useHttpAuthUsernamePassword();
            }

            @Override
            public void cancel() {
                paramHttpAuthHandler.cancel();
            }

            @Override
            public void proceed(String userName, String password) {
                paramHttpAuthHandler.proceed(userName, password);
            }
        };
        // The controller rather than the YjWebView is passed here.
        this.listener.onReceivedHttpAuthRequest(this.controller, httpAuthHandler2, paramString1, paramString2);
    }

    @Override
    public void onReceivedLoginRequest(WebView paramWebView, String paramString1, String paramString2, String paramString3) {
    }



    @Override
    public boolean shouldOverrideUrlLoading(WebView paramWebView, String url) {
        // The string-only callback carries no frame, redirect, gesture, method or header data, so
        // the request reports false for each flag and null for method and headers; only the URL is
        // real, parsed anew on each getUrl call.
        com.norvanex.modulewebbase.webcontainer.RequestData request = new com.norvanex.modulewebbase.webcontainer.RequestData() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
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
        };
        return listener.shouldOverrideUrlLoading(this.controller, this.webView, request);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // A null detail returns false; a detail whose didCrash() is false shows the core error
        // dialog and returns true; an actual crash returns false.
        if (detail == null) {
            return false;
        } else if (!detail.didCrash()) {
            listener.showCoreErrorDialog(this.webView);
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView paramWebView, WebResourceRequest paramWebResourceRequest) {
        try{
            // The listener decides first; when it claims the URL, the user-touch flag is left
            // untouched.
            if (this.listener.shouldOverrideUrlLoading(this.controller, this.webView, new WebViewAdapterFactory().wrapResourceRequest(paramWebResourceRequest))) {
                return true;
            }



            // The touch flag is consumed here: a navigation without a preceding user touch loads
            // in place, and only the first navigation after a touch can open a new window. E.g. a
            // tap sets the flag, the link's load resets it, and a later navigation with no new
            // touch finds it false and returns false.
            boolean byUser = this.controller.isTrueouchByUser();
            if(byUser) {
                this.controller.setTrueouchByUser(false);
            } else {
                return false;
            }

            boolean b = BrowserSettings.getInstance().isOpenLinkInNewWindow();

            // With the setting on and a BrowserHost context, the URL opens through the host and
            // this view does not load it; otherwise false lets this view load it.
            if (b && this.webView.getContext() instanceof com.norvanex.modulewebbase.webcontainer.BrowserHost) {
                com.norvanex.modulewebbase.webcontainer.BrowserHost browserHost = (com.norvanex.modulewebbase.webcontainer.BrowserHost) this.webView.getContext();
                browserHost.openLinkInNewWindow(this.webView, false, true, paramWebResourceRequest.getUrl().toString());
                return true;
            }

        } catch (Exception e) {
            // Any exception from these steps is printed and the method falls through to false, so
            // the view loads the URL itself.
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onReceivedSslError(WebView paramWebView, SslErrorHandler paramSslErrorHandler, SslError paramSslError) {
        // The SSL handler is wrapped so the listener decides the outcome with its own handler
        // type; the SslError is passed as is.
        this.listener.onReceivedSslError(this.webView, new WebViewAdapterFactory().wrapSslErrorHandler(paramSslErrorHandler), paramSslError);
    }

    @Override
    public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap) {
        // Events from a view whose key differs from the controller's current key are ignored.
        if(!TextUtils.equals(this.controller.getWebkey(), this.webView.getKey()))
            return;

        // The media player is set up before the listener hears of the new page.
        this.controller.initMediaPlayer();
        this.listener.onPageStarted(this.webView, paramString, paramBitmap);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        this.listener.onPageCommitVisible(this.webView, url);
    }

    //拦截请求，
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView paramWebView, WebResourceRequest paramWebResourceRequest) {
        // A null request gets no response, so the view fetches the resource itself.
        if (paramWebResourceRequest == null)
            return null;
        WebResourceResponse resp = null;
        android.webkit.WebResourceResponse response = this.listener.shouldInterceptRequest(this.webView, WebViewAdapterFactory.getInstance().wrapResourceRequest(paramWebResourceRequest));
        if (response != null) {
            // Only MIME type, encoding and body are copied from the listener's platform response;
            // its status and headers are not carried over.
            resp =  new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
            return resp;
        }
        try{
            // When sniffing is on, each request the listener did not answer is recorded on the
            // BrowserHost with its URL and headers as a XIUTAN resource; a context that is not a
            // BrowserHost throws ClassCastException, which the catch prints and ignores.
            if (BrowserSettings.getInstance().isSniffEnabled()){
                ((com.norvanex.modulewebbase.webcontainer.BrowserHost)this.webView.getContext())
                        .addSniffedResource(paramWebResourceRequest.getUrl().toString(),false,paramWebResourceRequest.getRequestHeaders(), ResourceKind.XIUTAN, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // resp is still null here, so the request proceeds normally after sniffing.
        return resp;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The string overload adds nothing and defers to the superclass.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageFinished(WebView paramWebView, String paramString) {
        if(!TextUtils.equals(this.controller.getWebkey(), this.webView.getKey()))
            return;

        this.listener.onPageFinished(this.webView, paramString);
    }

    @Override
    public void onScaleChanged(WebView paramWebView, float oldScale, float newScale) {
        // The new scale is stored on the controller before the listener is told, together with the
        // page URL read from the UC view.
        this.controller.setScale(newScale);
        this.listener.onScaleChanged(paramWebView.getUrl(), oldScale, newScale);
    }
}
