/*
 * Every setting is read from or written to the Android core's android.webkit.WebSettings handed in
 * at construction, so the values and defaults are the system WebView's and this object keeps
 * nothing of its own.
 */
package com.uc.webview.export;

/**
 * Stand-in for the UC web SDK's WebSettings: the settings of one UC WebView, held by the Android
 * core behind it, so every call goes to that core's android.webkit.WebSettings.
 */
public class WebSettings {
    private final android.webkit.WebSettings core;

    WebSettings(android.webkit.WebSettings core) {
        this.core = core;
    }

    public void setSupportZoom(boolean support) {
        core.setSupportZoom(support);
    }

    public boolean supportZoom() {
        return core.supportZoom();
    }

    public boolean supportMultipleWindows() {
        return core.supportMultipleWindows();
    }

    public boolean getMediaPlaybackRequiresUserGesture() {
        return core.getMediaPlaybackRequiresUserGesture();
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        core.setMediaPlaybackRequiresUserGesture(require);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        core.setLoadWithOverviewMode(overview);
    }

    public void setUseWideViewPort(boolean use) {
        core.setUseWideViewPort(use);
    }

    public int getTextZoom() {
        return core.getTextZoom();
    }

    public void setTextZoom(int textZoom) {
        core.setTextZoom(textZoom);
    }

    public boolean getLoadsImagesAutomatically() {
        return core.getLoadsImagesAutomatically();
    }

    public void setLoadsImagesAutomatically(boolean load) {
        core.setLoadsImagesAutomatically(load);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        core.setJavaScriptEnabled(enabled);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean open) {
        core.setJavaScriptCanOpenWindowsAutomatically(open);
    }

    public void setDatabaseEnabled(boolean enabled) {
        core.setDatabaseEnabled(enabled);
    }

    public void setDomStorageEnabled(boolean enabled) {
        core.setDomStorageEnabled(enabled);
    }

    public void setGeolocationEnabled(boolean enabled) {
        core.setGeolocationEnabled(enabled);
    }

    public void setAllowFileAccessFromFileURLs(boolean allow) {
        core.setAllowFileAccessFromFileURLs(allow);
    }

    public void setAllowUniversalAccessFromFileURLs(boolean allow) {
        core.setAllowUniversalAccessFromFileURLs(allow);
    }

    public String getUserAgentString() {
        return core.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        core.setUserAgentString(ua);
    }

    public int getCacheMode() {
        return core.getCacheMode();
    }

    public void setCacheMode(int mode) {
        core.setCacheMode(mode);
    }

    public void setMixedContentMode(int mode) {
        core.setMixedContentMode(mode);
    }
}
