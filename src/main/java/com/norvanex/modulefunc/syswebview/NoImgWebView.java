/*
 * BaseWebView variant that stops automatic image loading and installs an ImageBlockEvent, so media
 * requests get empty responses and page completion reaches an optional PageCallback.
 */
package com.norvanex.modulefunc.syswebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class NoImgWebView extends BaseWebView {

    public NoImgWebView(Context context) {
        super(context);
    }

    public NoImgWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NoImgWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void initWebViewSettings() {
        // Runs from the BaseWebView constructor, so the base settings apply first while this
        // view's own fields are not yet initialized.
        super.initWebViewSettings();
        WebSettings mWebSettings = this.getSettings();
        mWebSettings.setLoadsImagesAutomatically(false);
        setEvent(new ImageBlockEvent(this));
    }

    /**
     * Has no initializer, so it stays null until setCallBack; ImageBlockEvent skips the callback
     * while it is null.
     */
    PageCallback mCallBack;

    public void setCallBack(PageCallback callBack) {
        mCallBack = callBack;
    }

    public abstract static class PageCallback {
        public abstract void onPageFinished(WebView webView, String url);
    }
}
