package com.norvanex.modulewebbase.webview;

import android.view.View;
import android.webkit.ValueCallback;

import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.webcontainer.HitTestResult;
import com.norvanex.modulewebbase.webcontainer.ScrollChangedCallback;

/**
 * A plain web page view of either engine (system or UC), used outside the tab stack: previews,
 * light apps, extension pages and search panes. Clients use engine-neutral callbacks.
 */
public interface InnerWebView {

    View getView();

    void setBackgroundColor(int color);

    HitTestResult getHitTestResult();

    void setWebViewClient(WebViewClientCallback client);

    void setWebChromeClient(WebChromeCallback client);

    void setDownloadListener(DownloadCallback listener);

    void setScrollChangedCallback(ScrollChangedCallback callback);

    void setOnLongClickListener(View.OnLongClickListener listener);

    void clearFocus();

    void clearAnimation();

    void stopLoading();

    void clearHistory();

    void clearSslPreferences();

    void freeMemory();

    void loadUrl(String url);

    /**
     * historyUrl is not passed on; the engines always get null.
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, Object historyUrl);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    void addJavascriptInterface(Object object, String name);

    void onPause();

    void onResume();

    default void pauseWebView() {
        onPause();
    }

    /**
     * Pauses layout, parsing and JavaScript timers of all web views of the engine.
     */
    void pauseTimers();

    void destroy();

    void reload();

    void postDelayed(Runnable runnable, int delayMillis);

    MySettings getSettings();

    String getUrl();

    int getScrollY();

    void scrollTo(int x, int y);

    boolean canGoBack();

    void goBack();

    boolean canGoForward();

    void goForward();

    /**
     * true removes the injected night style, false injects it.
     */
    void setDayOrNight(boolean isDay);
}
