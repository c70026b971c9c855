/*
 * Gets the cookies a page sets by loading its URL in a shared SysWebView attached to the
 * activity's content view, then reading CookieManager when the page finishes. The web view is
 * created lazily and added once under the webassis id. releaseWebView destroys it after the first
 * finished page, so the next loadCookies builds a new one. The context must be an Activity;
 * otherwise the cast fails and the exception is only logged.
 */
package com.norvanex.modulefunc.search;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.norvanex.modulebase.R;
import com.norvanex.modulefunc.syswebview.SysWebView;

public class CookieFetcher {
    private SysWebView webView;

    private static CookieFetcher instance = null;

    public static synchronized CookieFetcher getInstance() {
        if (instance == null)
            instance = new CookieFetcher();
        return instance;
    }

    public void loadCookies(final Context mContext, String url, CookieCallback mcb) {
        try {
            ViewGroup mainView = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
            if (mainView != null) {
                if (webView == null)
                    webView = new SysWebView(mContext);
                // Adds the view at index 0 only when no view with that id is already in the
                // content tree, so repeated calls while it is attached reuse it.
                if (null == mainView.findViewById(R.id.webassis)) {
                    webView.setId(R.id.webassis);
                    webView.setLayoutParams(new LinearLayout.LayoutParams(500, 500));
                    mainView.addView(webView, 0);
                }
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        try {
                            CookieManager instance = CookieManager.getInstance();
                            String cookie = instance.getCookie(url);
                            mcb.onCookie(cookie);
                            super.onPageFinished(view, url);
                            releaseWebView(mContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                webView.loadUrl(url);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

    }

    /**
     * Returns early when there is no view or it is not attached. Otherwise it detaches, stops and
     * destroys the view and clears the field, so the next loadCookies creates a new one.
     */
    public void releaseWebView(final Context mContext) {
        try {
            if (webView == null)
                return;
            if (webView.getParent() == null)
                return;
            ViewGroup mainView = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
            mainView.removeView(webView);
            webView.setWebViewClient(null);
            webView.stopLoading();
            webView.destroy();
            webView = null;
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    public interface CookieCallback {
        void onCookie(String cookie);
    }
}
