package com.norvanex.modulewebbase.webview;

import android.view.View;

import com.norvanex.modulewebbase.webcontainer.GeoPermissionCallback;
import com.norvanex.modulewebbase.webcontainer.JsResultCallback;

/**
 * Engine-neutral chrome client of an InnerWebView. Every method does what the engine would do by
 * default, so subclasses override only what they handle.
 */
public class WebChromeCallback {

    public void onProgressChanged(InnerWebView view, int newProgress) {
    }

    public void onReceivedTitle(InnerWebView view, String title) {
    }

    public void onShowCustomView(View view, FullscreenCallback callback) {
    }

    public void onHideCustomView() {
    }

    public View getVideoLoadingProgressView() {
        return null;
    }

    /**
     * Returning false lets the engine show its own dialog.
     */
    public boolean onJsAlert(InnerWebView view, String url, String message, JsResultCallback result) {
        return false;
    }

    public boolean onJsConfirm(InnerWebView view, String url, String message, JsResultCallback result) {
        return false;
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeoPermissionCallback.Callback callback) {
    }

    /**
     * Ends the fullscreen (custom) view; must be called when leaving fullscreen.
     */
    public interface FullscreenCallback {
        void onCustomViewHidden();
    }
}
