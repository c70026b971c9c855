/*
 * Adapts a UC-core web view to the InnerWebView interface the rest of the program uses. The
 * constructor asks the H5 service to report when the UC core is ready, and only then builds the
 * UcWebView and hands the wrapper to a ReadyCallback. Until that happens the webView field is
 * null, and most methods return early with a neutral value. Client and chrome events from the UC
 * and AP view layers go through anonymous adapters that forward to the program's own callback
 * interfaces. The lazily built WebViewAdapterFactory converts request, response and hit-test
 * objects between the two sides.
 */
package custom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5UcReadyCallBack;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.webview.APFileChooserParams;
import com.alipay.mobile.nebula.webview.APJsPromptResult;
import com.alipay.mobile.nebula.webview.APJsResult;
import com.alipay.mobile.nebula.webview.APWebChromeClient;
import com.alipay.mobile.nebula.webview.APWebView;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.webview.DownloadCallback;
import com.norvanex.modulewebbase.webview.InnerWebView;
import com.norvanex.modulewebbase.webview.WebChromeCallback;
import com.norvanex.modulewebbase.webview.WebViewClientCallback;
import com.norvanex.modulewebbase.webcontainer.GeoPermissionCallback;
import com.norvanex.modulewebbase.webcontainer.HitTestResult;
import com.norvanex.modulewebbase.webcontainer.JsResultCallback;
import com.norvanex.modulewebbase.webcontainer.ScrollChangedCallback;
import com.norvanex.modulewebbase.webcontainer.WebCallback;
import com.norvanex.modulewebuc.adapter.WebViewAdapterFactory;
import com.norvanex.modulewebuc.client.UcWebView;

import java.util.HashMap;

public class WebViewWrapper implements InnerWebView {
    /**
     * Stays null until the UC core reports ready and construction succeeds; every null check below
     * guards against calls made before that point.
     */
    UcWebView webView;
    private BroadcastReceiver receiver;

    /**
     * Converts between UC request and response types and the container's own types; it is created
     * on first use by getInterceptor.
     */
    WebViewAdapterFactory interceptor;

    public WebViewAdapterFactory getInterceptor() {
        if (interceptor == null) {
            interceptor = new WebViewAdapterFactory();
        }
        return interceptor;
    }


    /**
     * Construction is asynchronous: the wrapper is returned at once, but the view exists only once
     * the ready callback has run. The callback receives null only when building the UcWebView
     * threw. If the callback itself throws after a successful build, the view is already set, so
     * the callback is not called a second time and the exception is only printed.
     */
    public WebViewWrapper(Context context, ReadyCallback callback) {
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        // The web view can only be created once the UC core reports it is ready
        h5Service.ucIsReady(new H5UcReadyCallBack() {
            @Override
            public void usIsReady(boolean b) {
                try {
                    webView = new UcWebView(context);
                    callback.onReady(WebViewWrapper.this);
                } catch (Exception e) {
                    if (webView == null) {
                        callback.onReady(null);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This method has no readiness check, unlike the methods that follow, so it relies on the
     * ready callback having already delivered the wrapper.
     */
    @Override
    public View getView() {
        return webView.getUcWebView();
    }

    @Override
    public void setBackgroundColor(int i) {
        if (webView == null) {
            return;
        }
        webView.getUcWebView().setBackgroundColor(i);
    }

    /**
     * Returns null before the view is ready; otherwise the UC hit-test result is converted into
     * the container's HitTestResult type.
     */
    @Override
    public HitTestResult getHitTestResult() {
        if (webView == null) {
            return null;
        }
        return getInterceptor().wrapHitTestResult(webView.getUcWebView().getHitTestResult());
    }

    /**
     * Installs a UC client that forwards each event to the given callback, passing this wrapper
     * rather than the UC view so callers only see InnerWebView. A callback set before the view is
     * ready is dropped, not queued.
     */
    @Override
    public void setWebViewClient(WebViewClientCallback webViewClientCallback) {
        if (webView == null) {
            return;
        }
        webView.getUcWebView().setWebViewClient(new com.uc.webview.export.WebViewClient() {
            // Converts the UC request for the callback, then converts the callback's answer back
            // into a UC response.
            @Override
            public WebResourceResponse shouldInterceptRequest(com.uc.webview.export.WebView webView, WebResourceRequest webResourceRequest) {
                return WebViewWrapper.this.getInterceptor().toWebResourceResponse(webViewClientCallback.shouldInterceptRequest(WebViewWrapper.this, getInterceptor().wrapResourceRequest(webResourceRequest)));
            }


            // The default decision from the base class is computed first and passed to the
            // callback, and the callback's return value is what the UC view uses.
            @Override
            public boolean shouldOverrideUrlLoading(com.uc.webview.export.WebView view, WebResourceRequest request) {
                boolean b = super.shouldOverrideUrlLoading(view, request);
                return webViewClientCallback.shouldOverrideUrlLoading(WebViewWrapper.this, getInterceptor().wrapResourceRequest(request), b);
            }

            // The callback is notified before the base class handles the event; onPageFinished
            // follows the same order.
            @Override
            public void onPageStarted(com.uc.webview.export.WebView webView, String url, Bitmap favicon) {
                webViewClientCallback.onPageStarted(WebViewWrapper.this, url, favicon);
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(com.uc.webview.export.WebView webView, String url) {
                webViewClientCallback.onPageFinished(WebViewWrapper.this, url);
                super.onPageFinished(webView, url);
            }

            // The older overload that receives only a URL is turned into a request with an empty
            // header map, so both overloads reach the callback through the same conversion path.
            @Override
            public WebResourceResponse shouldInterceptRequest(com.uc.webview.export.WebView webView, String url) {
                WebResourceRequest request = new WebResourceRequest(url, new HashMap<>());
                return WebViewWrapper.this.getInterceptor().toWebResourceResponse(webViewClientCallback.shouldInterceptRequest(WebViewWrapper.this, getInterceptor().wrapResourceRequest(request)));
            }
        });
    }

    @Override
    public void clearFocus() {
        if (webView == null) {
            return;
        }
        webView.getUcWebView().clearFocus();
    }

    @Override
    public void clearAnimation() {
        if (webView == null) {
            return;
        }
        webView.getUcWebView().clearAnimation();
    }

    @Override
    public void stopLoading() {
        if (webView == null) {
            return;
        }
        webView.getUcWebView().stopLoading();
    }

    @Override
    public void clearHistory() {
        if (webView == null) {
            return;
        }
        webView.getUcWebView().clearHistory();
    }

    @Override
    public void clearSslPreferences() {
        if (webView == null) {
            return;
        }
        webView.getUcWebView().clearSslPreferences();
    }

    /**
     * Memory release, pause, resume, destroy and reload are sent to the AP view rather than the UC
     * view.
     */
    @Override
    public void freeMemory() {
        if (webView == null) {
            return;
        }
        webView.getApWebView().freeMemory();
    }

    /**
     * Sets the chrome client on the AP view. Title, progress, fullscreen, alert, confirm,
     * geolocation and video-progress events are forwarded to the callback. Prompt, before-unload,
     * console, new-window, icon and history events return false, null or nothing, without reaching
     * the callback.
     */
    @Override
    public void setWebChromeClient(WebChromeCallback custWebViewChromeClient) {
        if (webView == null) {
            return;
        }
        webView.getApWebView().setWebChromeClient(new APWebChromeClient() {
            @Override
            public void onProgressChanged(APWebView view, int newProgress) {
                custWebViewChromeClient.onProgressChanged(WebViewWrapper.this, newProgress);
            }

            @Override
            public void onReceivedTitle(APWebView view, String title) {
                custWebViewChromeClient.onReceivedTitle(WebViewWrapper.this, title);

            }

            @Override
            public void onReceivedIcon(APWebView view, Bitmap icon) {

            }

            @Override
            public void onReceivedTouchIconUrl(APWebView view, String url, boolean precomposed) {

            }

            // The fullscreen callback is wrapped so that the container can end fullscreen through
            // its own interface, which then calls the UC callback.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                custWebViewChromeClient.onShowCustomView(view, new WebChromeCallback.FullscreenCallback() {

                    @Override
                    public void onCustomViewHidden() {
                        callback.onCustomViewHidden();
                    }
                });
            }

            @Override
            public void onHideCustomView() {
                custWebViewChromeClient.onHideCustomView();
            }

            @Override
            public boolean onCreateWindow(APWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return false;
            }

            @Override
            public void onRequestFocus(APWebView view) {

            }

            @Override
            public void onCloseWindow(APWebView window) {

            }

            // The result object is wrapped so the container's confirm or cancel finishes the
            // pending dialog; the boolean returned is the callback's own answer.
            @Override
            public boolean onJsAlert(APWebView view, String url, String message, APJsResult result) {
                return custWebViewChromeClient.onJsAlert(WebViewWrapper.this, url, message, new JsResultCallback() {
                    @Override
                    public void confirm() {
                        result.confirm();
                    }

                    @Override
                    public void cancel() {
                        result.cancel();
                    }
                });
            }

            @Override
            public boolean onJsConfirm(APWebView view, String url, String message, APJsResult result) {
                return custWebViewChromeClient.onJsConfirm(WebViewWrapper.this, url, message, new JsResultCallback() {
                    @Override
                    public void confirm() {
                        result.confirm();
                    }

                    @Override
                    public void cancel() {
                        result.cancel();
                    }
                });
            }

            @Override
            public boolean onJsPrompt(APWebView view, String url, String message, String defaultValue, APJsPromptResult result) {
                return false;
            }

            @Override
            public boolean onJsBeforeUnload(APWebView view, String url, String message, APJsResult result) {
                return false;
            }

            // The container's decision is passed straight back, so the origin, allow flag and
            // retain flag all come from the callback.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                custWebViewChromeClient.onGeolocationPermissionsShowPrompt(origin, new GeoPermissionCallback.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        callback.invoke(origin, allow, retain);
                    }
                });
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return false;
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                return null;
            }

            @Override
            public View getVideoLoadingProgressView() {
                return custWebViewChromeClient.getVideoLoadingProgressView();
            }

            @Override
            public void getVisitedHistory(ValueCallback<String[]> callback) {

            }

            // Delegates to the three-argument version with no chooser parameters.
            @Override
            public void openFileChooser(ValueCallback callback, boolean multi) {
                openFileChooser(callback, multi, null);
            }

            // Works only when the view's context implements WebCallback; otherwise the callback is
            // never called. The chooser is shown first, and if the permission check then fails,
            // the callback receives null at once. Any exception is caught and dropped, including a
            // failed cast when the context is not an Activity.
            @Override
            public void openFileChooser(ValueCallback callback, boolean multi, APFileChooserParams fileChooserParams) {
                Context context = webView.getUcWebView().getContext();
                try {
                    if (context instanceof WebCallback) {
                        ((WebCallback) context).showFileChooser(WebViewWrapper.this, new ValueCallback<Uri[]>() {
                            @Override
                            public void onReceiveValue(Uri[] value) {
                                callback.onReceiveValue(value);
                            }
                        });
                        boolean b = FileUtils.checkPermission((Activity) context);
                        if (!b) {
                            callback.onReceiveValue(null);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        if (webView == null) {
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * The historyUrl argument is not forwarded; null is passed in its place.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, Object historyUrl) {
        if (webView == null) {
            return;
        }
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
    }

    @Override
    public void onPause() {
        if (webView == null) {
            return;
        }
        webView.getApWebView().onPause();
    }

    @Override
    public void onResume() {
        if (webView == null) {
            return;
        }
        webView.getApWebView().onResume();
    }

    /**
     * Timer pausing goes to the UC view directly.
     */
    @Override
    public void pauseTimers() {
        if (webView == null) {
            return;
        }
        webView.getUcWebView().pauseTimers();
    }

    @Override
    public void destroy() {
        if (webView == null) {
            return;
        }
        webView.getApWebView().destroy();
    }

    @Override
    public void reload() {
        if (webView == null) {
            return;
        }
        webView.getApWebView().reload();
    }

    /**
     * Evaluation is done by the UcWebView wrapper itself; before the view is ready the script is
     * dropped and the callback is never called.
     */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript(script, callback);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        if (webView == null) {
            return;
        }
        webView.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Scroll notifications are handled by the UcWebView, which receives the callback here.
     */
    @Override
    public void setScrollChangedCallback(ScrollChangedCallback h5ScrollChangedCallback) {
        if (webView == null) {
            return;
        }
        webView.setScrollCallback(h5ScrollChangedCallback);
    }


    /**
     * Before the view is ready the runnable is dropped and does not run later.
     */
    @Override
    public void postDelayed(Runnable runnable, int timeout) {
        if (webView == null) {
            return;
        }
        webView.postDelayedTask(runnable, timeout);
    }

    /**
     * Returns null before the view is ready, so callers must check the result.
     */
    @Override
    public MySettings getSettings() {
        if (webView == null) {
            return null;
        }
        return webView.getMySetting();
    }

    /**
     * Returns an empty string, not null, before the view is ready.
     */
    @Override
    public String getUrl() {
        if (webView == null) {
            return "";
        }
        return webView.getUrl();
    }

    @Override
    public void addJavascriptInterface(Object injectedObj, String injectedName) {
        if (webView == null) {
            return;
        }
        webView.addJavascriptInterface(injectedObj, injectedName);
    }

    /**
     * Returns 0 before the view is ready, which callers cannot tell apart from a view at the top.
     */
    @Override
    public int getScrollY() {
        if (webView == null) {
            return 0;
        }
        return webView.getScrollY();
    }

    @Override
    public void scrollTo(int i, int i2) {
        if (webView == null) {
            return;
        }
        webView.scrollTo(i, i2);
    }

    /**
     * Both navigation checks report false before the view is ready, and the matching goBack and
     * goForward calls do nothing.
     */
    @Override
    public boolean canGoBack() {
        if (webView == null) {
            return false;
        }
        return webView.canGoBack();
    }

    @Override
    public void goBack() {
        if (webView == null) {
            return;
        }
        webView.goBackPage();
    }

    @Override
    public void setDownloadListener(DownloadCallback custDownloadListener) {
        if (webView == null) {
            return;
        }
        webView.setDownloadCallback(custDownloadListener);
    }

    @Override
    public boolean canGoForward() {
        if (webView == null) {
            return false;
        }
        return webView.canWebGoForward();
    }

    @Override
    public void goForward() {
        if (webView == null) {
            return;
        }
        webView.goForward();
    }


    /**
     * Both branches go through loadUrl with a javascript URL, so nothing happens before the view
     * is ready. The script runs in whatever page is currently loaded.
     */
    @Override
    public void setDayOrNight(boolean isDay) {
        // The day branch removes the two elements that the night branch adds, found by the same
        // two ids. The night branch first removes an existing element with each id and then adds
        // it again, so repeated night calls leave only one copy of each.
        if (isDay) {
            // Remove the injected night mode styles
            loadUrl("javascript:(function () {var link=document.getElementById(\"yjbrowser_night_mode_style\");if(link!=null){link.parentNode.removeChild(link);}var style=document.getElementById(\"yjbrowser_night_mode_style2\");if(style!=null){style.parentNode.removeChild(style);}})();");
        } else {
            // Inject the night mode styles into the page
            loadUrl("javascript:(function(){var fontcolor=\"728195\";var bgcolor=\"2121216b\";var inner=\"img{filter: brightness(0.7) !important} iframe{filter: invert(1) brightness(0.7) !important} html, body , html * { color: #eeeeee !important; background-color: #\"+bgcolor+\" !important; } img, html video {z-index: 1}html * {border-color: #555555 !important} cite,  cite * {color: #029833 !important}html :link, html :link * {color: #8db2e5 !important} input,  textarea {background-color: #333333 !important} a,p {background-color: rgba(255, 255, 255, 0.01) !important}html :visited, html :visited * {color: rgb(211, 138, 138) !important}html, html::before, html body, html body::before,  input,  select, button {background-image: none !important}html video, code { background: transparent !important; }\";var e=document.getElementById(\"yjbrowser_night_mode_style\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style\")){return}css=document.createElement(\"link\"),css.id=\"yjbrowser_night_mode_style\",css.rel=\"stylesheet\",css.href='data:text/css,  '+inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);var e=document.getElementById(\"yjbrowser_night_mode_style2\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style2\")){return}css=document.createElement(\"style\"),css.id=\"yjbrowser_night_mode_style2\",css.innerHTML=inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);var ps=document.getElementsByTagName(\"font\");for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"};ps=document.getElementsByTagName(\"P\");for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"}document.querySelector(\"body\").style.setProperty('background-color','transparent','important')})();");
        }
    }

    /**
     * Receives the wrapper once the UC web view has been built, or null if building it threw.
     */
    public interface ReadyCallback {
        void onReady(WebViewWrapper webViewWrapper);
    }
}
