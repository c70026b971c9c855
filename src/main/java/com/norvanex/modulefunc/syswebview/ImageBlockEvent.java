/*
 * PageEvent that makes a NoImgWebView answer every request whose URL extension counts as a media
 * type with an empty response, and forwards page-finished to the view's PageCallback when one is
 * set.
 */
package com.norvanex.modulefunc.syswebview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.norvanex.modulebase.file.FileTypeChecker;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulefunc.AdBlocker;

class ImageBlockEvent extends BaseWebView.PageEvent {
    final NoImgWebView owner;

    ImageBlockEvent(NoImgWebView webView) {
        // The qualified super call binds this inner PageEvent to the given view as its enclosing
        // instance.
        webView.super();
        owner = webView;
    }

    @Override
    WebResourceResponse interceptRequest2(WebResourceRequest request) {
        String url = request.getUrl().toString();
        //按扩展名拦截资源
        String geshi = FileUtils.getExtension(url);
        if (FileTypeChecker.isMediaType(geshi)) {
            return AdBlocker.createEmptyResponse();
        }
        return null;
    }

    @Override
    void onPageFinished2(WebView webView, String url) {
        if (owner.mCallBack != null)
            owner.mCallBack.onPageFinished(webView, url);
    }

}
