/*
 * Wraps a UC browser view behind the Nebula APWebView interface so the H5 container can drive it.
 * The constructor moves the Android core into a pull-to-refresh layout, and each interface method
 * then forwards to either the UC view or the core. Settings, back-forward lists and history items
 * come back as thin anonymous adapters, built anew on each call, over the engine objects. Chrome
 * callbacks run the other way through the inner adapter, which puts this wrapper in place of the
 * UC view wherever a callback names the web view. Every method uses the views set by the
 * constructor, so no other member works before it has run.
 */
package com.norvanex.modulewebuc.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.webview.APDownloadListener;
import com.alipay.mobile.nebula.webview.APFileChooserParams;
import com.alipay.mobile.nebula.webview.APJsPromptResult;
import com.alipay.mobile.nebula.webview.APJsResult;
import com.alipay.mobile.nebula.webview.APWebBackForwardList;
import com.alipay.mobile.nebula.webview.APWebChromeClient;
import com.alipay.mobile.nebula.webview.APWebHistoryItem;
import com.alipay.mobile.nebula.webview.APWebSettings;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.APWebViewClient;
import com.alipay.mobile.nebula.webview.H5ScrollChangedCallback;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebView;

import java.util.Map;

/**
 * Builds the UC WebView of a page and serves as its APWebView: each call goes to the UC view, or
 * to its Android core (getCoreView()) where the UC view has no such member. The core sits in a
 * pull-to-refresh layout inside the UC view.
 */
public class UcWebViewBuilder implements APWebView {
    /**
     * Outer UC view, which the caller puts on screen; it is the parent of refreshLayout.
     */
    private final WebView ucWebView;
    /**
     * Android WebView taken from the UC view once, then moved under refreshLayout; core-forwarded
     * calls and scroll events use it.
     */
    private final android.webkit.WebView core;
    /**
     * Sits between ucWebView and core, so a pull gesture on the page can reach it.
     */
    private final SwipeRefreshLayout refreshLayout;

    /**
     * page and bundle are the H5 container's page and start parameters; the UC core needs neither.
     */
    public UcWebViewBuilder(Activity activity, H5Page page, H5Bundle bundle) {
        ucWebView = new WebView(activity);
        core = ucWebView.getCoreView();
        refreshLayout = new SwipeRefreshLayout(activity);
        // The core must leave the UC view before it is added to the layout, because Android throws
        // IllegalStateException when a child that still has a parent is added elsewhere.
        ucWebView.removeView(core);
        refreshLayout.addView(core);
        // The layout takes the core's old place as the UC view's child, so the hierarchy is UC
        // view, then layout, then core.
        ucWebView.addView(refreshLayout);
        // Off until setPullRefresh(true), so by default a pull at the top of the page does
        // nothing.
        refreshLayout.setEnabled(false);
        // The spinner is cleared as soon as reload() is called rather than when the page finishes,
        // so the indicator only flashes.
        refreshLayout.setOnRefreshListener(() -> {
            ucWebView.reload();
            refreshLayout.setRefreshing(false);
        });
    }

    /**
     * Returns this wrapper, so callers that want the APWebView and callers that hold the builder
     * share one object.
     */
    public APWebView getApWebView() {
        return this;
    }

    public WebView getUcWebView() {
        return ucWebView;
    }

    /** Whether pulling the page down at its top reloads it. */
    public void setPullRefresh(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    @Override
    public APWebSettings getSettings() {
        // Read once per getSettings call; the returned adapter holds this instance, so its setter
        // writes straight into the UC view's settings.
        com.uc.webview.export.WebSettings settings = ucWebView.getSettings();
        return new APWebSettings() {
            @Override
            public void setLoadsImagesAutomatically(boolean load) {
                settings.setLoadsImagesAutomatically(load);
            }

            @Override
            public String getUserAgentString() {
                return settings.getUserAgentString();
            }
        };
    }

    @Override
    public void loadUrl(String url) {
        ucWebView.loadUrl(url);
    }

    /**
     * Unlike the plain loadUrl above, this load and the data and POST loads below go through the
     * core and never through the UC view.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        core.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        core.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        core.postUrl(url, postData);
    }

    @Override
    public void reload() {
        ucWebView.reload();
    }

    @Override
    public void stopLoading() {
        ucWebView.stopLoading();
    }

    @Override
    public boolean canGoBack() {
        return ucWebView.canGoBack();
    }

    @Override
    public void goBack() {
        ucWebView.goBack();
    }

    @Override
    public boolean canGoForward() {
        return core.canGoForward();
    }

    @Override
    public void goForward() {
        ucWebView.goForward();
    }

    @Override
    public void goBackOrForward(int steps) {
        // Negative counts go back and positive go forward, e.g. -2 goes back two entries; the
        // core's canGoBackOrForward tells whether a count is in range.
        core.goBackOrForward(steps);
    }

    @Override
    public APWebBackForwardList copyBackForwardList() {
        // Android returns a copy of the history here, so the adapter below describes the list as
        // it was at this call, not after later navigation.
        WebBackForwardList list = core.copyBackForwardList();
        return new APWebBackForwardList() {
            @Override
            public int getCurrentIndex() {
                return list.getCurrentIndex();
            }

            @Override
            public APWebHistoryItem getCurrentItem() {
                // When the list yields null, as for the current item of a view with no history
                // yet, wrap returns null instead of an adapter.
                return wrap(list.getCurrentItem());
            }

            @Override
            public APWebHistoryItem getItemAtIndex(int index) {
                return wrap(list.getItemAtIndex(index));
            }

            @Override
            public int getSize() {
                return list.getSize();
            }
        };
    }

    /**
     * Adapts one Android history item, or gives null for null; each getter reads the wrapped item
     * when it is called.
     */
    private static APWebHistoryItem wrap(WebHistoryItem item) {
        return item == null ? null : new APWebHistoryItem() {
            @Override
            public String getUrl() {
                return item.getUrl();
            }

            @Override
            public String getOriginalUrl() {
                return item.getOriginalUrl();
            }

            @Override
            public String getTitle() {
                return item.getTitle();
            }

            @Override
            public Bitmap getFavicon() {
                return item.getFavicon();
            }
        };
    }

    @Override
    public void clearHistory() {
        ucWebView.clearHistory();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        core.clearCache(includeDiskFiles);
    }

    /**
     * The state is written by the core and read back by restoreState below, so a Bundle saved here
     * is meant for that method on a new wrapper.
     */
    @Override
    public void saveState(Bundle outState) {
        core.saveState(outState);
    }

    @Override
    public void restoreState(Bundle inState) {
        core.restoreState(inState);
    }

    @Override
    public String getUrl() {
        return ucWebView.getUrl();
    }

    @Override
    public String getOriginalUrl() {
        return core.getOriginalUrl();
    }

    @Override
    public String getTitle() {
        return core.getTitle();
    }

    @Override
    public Bitmap getFavicon() {
        return core.getFavicon();
    }

    @Override
    public int getProgress() {
        return core.getProgress();
    }

    @Override
    public int getContentHeight() {
        return core.getContentHeight();
    }

    @Override
    public int getScrollY() {
        // Scroll position and scroll events (setOnScrollChangedCallback) both come from the core,
        // so this value matches the y passed to the H5ScrollChangedCallback.
        return core.getScrollY();
    }

    @Override
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return core.getHttpAuthUsernamePassword(host, realm);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        ucWebView.addJavascriptInterface(object, name);
    }

    /** The Nebula page client has no callbacks to receive, so any value detaches the UC client. */
    @Override
    public void setWebViewClient(APWebViewClient client) {
        ucWebView.setWebViewClient(null);
    }

    @Override
    public void setWebChromeClient(APWebChromeClient client) {
        // Each call installs a new adapter in place of any earlier one; null removes the UC chrome
        // client.
        ucWebView.setWebChromeClient(client == null ? null : new ChromeClientAdapter(client));
    }

    @Override
    public void setDownloadListener(APDownloadListener listener) {
        // The method reference compiles only because onDownloadStart accepts the arguments of
        // Android's DownloadListener; null removes the listener.
        core.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    @Override
    public void setOnScrollChangedCallback(H5ScrollChangedCallback callback) {
        // Only the new position reaches the callback; the view and the old coordinates are
        // dropped, e.g. a scroll from y 0 to 120 gives onScroll(0, 120).
        core.setOnScrollChangeListener(callback == null ? null
                : (View v, int x, int y, int oldX, int oldY) -> callback.onScroll(x, y));
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        core.setInitialScale(scaleInPercent);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        core.setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
        core.setVerticalScrollbarOverlay(overlay);
    }

    @Override
    public void onPause() {
        ucWebView.onPause();
    }

    @Override
    public void onResume() {
        ucWebView.onResume();
    }

    @Override
    public void freeMemory() {
        core.freeMemory();
    }

    @Override
    public void destroy() {
        // The layout and core are descendants of the UC view; per the WebView contract, no other
        // member should be called after destroy.
        ucWebView.destroy();
    }

    /** Hands the UC view's browser-UI callbacks on to a Nebula client, with this APWebView as view. */
    private class ChromeClientAdapter extends WebChromeClient {
        /**
         * Nebula client that receives every forwarded callback; set once per setWebChromeClient
         * call.
         */
        private final APWebChromeClient client;

        ChromeClientAdapter(APWebChromeClient client) {
            this.client = client;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            client.onProgressChanged(UcWebViewBuilder.this, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            client.onReceivedTitle(UcWebViewBuilder.this, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            client.onReceivedIcon(UcWebViewBuilder.this, icon);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            client.onReceivedTouchIconUrl(UcWebViewBuilder.this, url, precomposed);
        }

        @Override
        public void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
            // The method reference turns Android's CustomViewCallback into Nebula's callback type,
            // so the client closes the full-screen view through onCustomViewHidden.
            client.onShowCustomView(view, callback::onCustomViewHidden);
        }

        @Override
        public void onHideCustomView() {
            client.onHideCustomView();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // resultMsg is passed through unchanged; by the Android contract a client returning
            // true must put the new view into its WebViewTransport and send the message.
            return client.onCreateWindow(UcWebViewBuilder.this, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onRequestFocus(WebView view) {
            client.onRequestFocus(UcWebViewBuilder.this);
        }

        @Override
        public void onCloseWindow(WebView window) {
            client.onCloseWindow(UcWebViewBuilder.this);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return client.onJsAlert(UcWebViewBuilder.this, url, message, apResult(result));
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return client.onJsConfirm(UcWebViewBuilder.this, url, message, apResult(result));
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // If the client returns true it must call confirm or cancel: confirm(value) becomes
            // the JavaScript prompt() result and cancel makes prompt() return null.
            return client.onJsPrompt(UcWebViewBuilder.this, url, message, defaultValue, new APJsPromptResult() {
                @Override
                public void confirm(String value) {
                    result.confirm(value);
                }

                @Override
                public void cancel() {
                    result.cancel();
                }
            });
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return client.onJsBeforeUnload(UcWebViewBuilder.this, url, message, apResult(result));
        }

        /**
         * A new wrapper is built for each dialog; for confirm() in JavaScript, confirm yields true
         * and cancel yields false.
         */
        private APJsResult apResult(JsResult result) {
            return new APJsResult() {
                @Override
                public void confirm() {
                    result.confirm();
                }

                @Override
                public void cancel() {
                    result.cancel();
                }
            };
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Passed on unwrapped, so the client answers with the Android callback's
            // invoke(origin, allow, retain).
            client.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            client.onGeolocationPermissionsHidePrompt();
        }

        /**
         * True tells the engine the client handled the message.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return client.onConsoleMessage(consoleMessage);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return client.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return client.getVideoLoadingProgressView();
        }

        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback) {
            client.getVisitedHistory(callback);
        }

        /** The callback takes a Uri[], so the Nebula client is told the choice is multiple. */
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                         android.webkit.WebChromeClient.FileChooserParams params) {
            client.openFileChooser(filePathCallback, true, new APFileChooserParams() {
                @Override
                public boolean isCaptureEnabled() {
                    return params.isCaptureEnabled();
                }

                @Override
                public String[] getAcceptTypes() {
                    return params.getAcceptTypes();
                }
            });
            // Always true, so the engine waits for filePathCallback; the client must call
            // onReceiveValue, with null to cancel, or no answer reaches the page.
            return true;
        }
    }
}
