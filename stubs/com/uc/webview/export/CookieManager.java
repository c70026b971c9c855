package com.uc.webview.export;

import android.webkit.ValueCallback;

/**
 * Stand-in for the UC web SDK's CookieManager. The UC WebView stand-in runs on Android's core, so
 * its cookies are Android's: every call goes to android.webkit.CookieManager.
 */
public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    private static android.webkit.CookieManager core() {
        return android.webkit.CookieManager.getInstance();
    }

    public void setCookie(String url, String value) {
        core().setCookie(url, value);
    }

    public void flush() {
        core().flush();
    }

    public void setAcceptCookie(boolean accept) {
        core().setAcceptCookie(accept);
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        core().setAcceptThirdPartyCookies(webView.getCoreView(), accept);
    }

    public void removeAllCookies(ValueCallback<Boolean> callback) {
        core().removeAllCookies(callback);
    }

    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        core().removeSessionCookies(callback);
    }
}
