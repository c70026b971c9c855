/*
 * WebViewClient for SysWebView that decides for each resource request whether to load it, return
 * an empty body, or hand it to the BrowserActivity. Requests to one fixed host with a query, and
 * requests that AdBlocker flags for the current page, get empty bodies. An http request whose own
 * or embedded URL has a media extension is opened by the activity while the view goes to
 * about:blank, blocked file types are emptied, and other http requests load normally. Page starts
 * feed SysWebView's address tracking.
 */
package com.norvanex.modulefunc.syswebview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.modulebase.data.resource.type.ResourceKind;
import com.norvanex.modulebase.file.FileTypeChecker;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.activity.BrowserActivity;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

public class UrlInterceptClient extends WebViewClient {

    private String placeholder = "";

    private BrowserActivity homeActivity;

    private boolean fromJx = false;

    public UrlInterceptClient(BrowserActivity homeActivity) {
        super();
        this.homeActivity = homeActivity;
    }

    public UrlInterceptClient(BrowserActivity homeActivity, boolean b) {
        super();
        this.homeActivity = homeActivity;
        fromJx = b;
    }


    /**
     * Returning false keeps every navigation inside the view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    /**
     * The cast requires this client to be installed on a SysWebView; it keeps that view's tracked
     * address and host current for the AdBlocker check.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ((SysWebView) view).pageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }


    public String getFileExtension(String str) {
        try {
            URL url = new URL(str);
            String path = url.getPath();
            return path.substring(path.lastIndexOf(".") + 1);
        } catch (Exception e) {
            return "";
        }
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith("http://thefatherofsalmon.com/?") ||
                url.startsWith("https://thefatherofsalmon.com/?")) {
            return new WebResourceResponse("text/plain", "utf-8",
                    new ByteArrayInputStream("".getBytes()));
        } else {
            // AdBlocker decides from the page address and host tracked by SysWebView as well as
            // the requested URL.
            if (AdBlocker.getInstance().shouldBlock(((SysWebView) view).getUrl(), ((SysWebView) view).getHost(), url)) {
                return new WebResourceResponse("text/plain", "utf-8",
                        new ByteArrayInputStream("".getBytes()));
            } else if (url.startsWith("http")) {
                try {
                    String geshi = getFileExtension(url);
                    // lastIndexOf 0 means http appears only at the start, so the URL carries no
                    // embedded address and its own extension decides.
                    if (url.lastIndexOf("http") == 0) {
                        if (FileTypeChecker.isMediaType(geshi)) {
                            // shouldInterceptRequest is not called on the UI thread, so opening
                            // the resource and blanking the page are posted to it; the request
                            // itself still gets an empty body.
                            homeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        homeActivity.openResource(url, false, request.getRequestHeaders(),
                                                ResourceKind.JIEXI, null);
                                        view.loadUrl("about:blank");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            return AdBlocker.createEmptyResponse();
                        }
                    } else {
                        String[] items = url.split("=http");
                        for (int i = 0; i < items.length; i++) {
                            if (!items[i].startsWith("http"))
                                items[i] = "http" + items[i];
                            if (items[i].contains("%3A%2F%")) {
                                try {
                                    items[i] = URLDecoder.decode(items[i], "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            String itemGeshi = FileUtils.getExtension(items[i]);
                            if (FileTypeChecker.isMediaType(itemGeshi)) {
                                String finalGeshi = items[i];
                                homeActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            homeActivity.openResource(finalGeshi, false, request.getRequestHeaders(),
                                                    ResourceKind.JIEXI, null);
                                            view.loadUrl("about:blank");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return AdBlocker.createEmptyResponse();
                            }
                        }
                    }
                    // Reached when no media was found; the extension of the whole URL's path then
                    // decides blocking, and an exception above skips this check and loads
                    // normally.
                    if (FileTypeChecker.isBlockedType(geshi)) {
                        return AdBlocker.createEmptyResponse();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.shouldInterceptRequest(view, url);
            }

            // URLs that do not start with http, such as data: or blob: addresses, get an empty
            // body instead of loading.
            return new WebResourceResponse("text/plain", "utf-8",
                    new ByteArrayInputStream("".getBytes()));
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (handler != null) {
            // The stored sslok flag, false by default, decides whether a page with a certificate
            // error continues or is cancelled.
            boolean ok = SharedPrefs.getBoolean("sslok", false);
            if (ok)
                handler.proceed();
            else
                handler.cancel();
        }
        super.onReceivedSslError(view, handler, error);
    }

}
