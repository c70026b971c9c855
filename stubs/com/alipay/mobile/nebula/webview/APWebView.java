package com.alipay.mobile.nebula.webview;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.Map;

/**
 * Stand-in for mPaaS Nebula's APWebView: the engine-neutral web view of the H5 container, which an
 * engine (here the UC WebView) implements.
 */
public interface APWebView {
    APWebSettings getSettings();

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void postUrl(String url, byte[] postData);

    void reload();

    void stopLoading();

    boolean canGoBack();

    void goBack();

    boolean canGoForward();

    void goForward();

    void goBackOrForward(int steps);

    APWebBackForwardList copyBackForwardList();

    void clearHistory();

    void clearCache(boolean includeDiskFiles);

    void saveState(Bundle outState);

    void restoreState(Bundle inState);

    String getUrl();

    String getOriginalUrl();

    String getTitle();

    Bitmap getFavicon();

    int getProgress();

    int getContentHeight();

    int getScrollY();

    String[] getHttpAuthUsernamePassword(String host, String realm);

    void addJavascriptInterface(Object object, String name);

    void setWebViewClient(APWebViewClient client);

    void setWebChromeClient(APWebChromeClient client);

    void setDownloadListener(APDownloadListener listener);

    void setOnScrollChangedCallback(H5ScrollChangedCallback callback);

    void setInitialScale(int scaleInPercent);

    void setVerticalScrollBarEnabled(boolean enabled);

    void setVerticalScrollbarOverlay(boolean overlay);

    void onPause();

    void onResume();

    void freeMemory();

    void destroy();
}
