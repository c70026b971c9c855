/*
 * An interface with no default methods: an implementer must define every callback, including both
 * openFileChooser overloads.
 */
package com.alipay.mobile.nebula.webview;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;

/**
 * Stand-in for mPaaS Nebula's APWebChromeClient: the browser-UI callbacks of an APWebView.
 */
public interface APWebChromeClient {
    void onProgressChanged(APWebView view, int newProgress);

    void onReceivedTitle(APWebView view, String title);

    void onReceivedIcon(APWebView view, Bitmap icon);

    void onReceivedTouchIconUrl(APWebView view, String url, boolean precomposed);

    void onShowCustomView(View view, CustomViewCallback callback);

    void onHideCustomView();

    boolean onCreateWindow(APWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onRequestFocus(APWebView view);

    void onCloseWindow(APWebView window);

    boolean onJsAlert(APWebView view, String url, String message, APJsResult result);

    boolean onJsConfirm(APWebView view, String url, String message, APJsResult result);

    boolean onJsPrompt(APWebView view, String url, String message, String defaultValue, APJsPromptResult result);

    boolean onJsBeforeUnload(APWebView view, String url, String message, APJsResult result);

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

    void onGeolocationPermissionsHidePrompt();

    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    Bitmap getDefaultVideoPoster();

    View getVideoLoadingProgressView();

    void getVisitedHistory(ValueCallback<String[]> callback);

    /** The callback takes a Uri, or a Uri[] when multiple is true. */
    @SuppressWarnings("rawtypes")
    void openFileChooser(ValueCallback callback, boolean multiple);

    @SuppressWarnings("rawtypes")
    void openFileChooser(ValueCallback callback, boolean multiple, APFileChooserParams params);

    /** Ends the full-screen custom view. */
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
