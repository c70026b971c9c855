/*
 * Adapts the Nebula web view's chrome callbacks to the app's BaseChromeClient listener, passing
 * the app's YjWebView wherever the Nebula callbacks pass an APWebView. JavaScript dialog results
 * and custom-view callbacks are wrapped by WebViewAdapterFactory before the listener sees them,
 * while several callbacks are answered here with fixed values and never reach the listener. File
 * choosing goes to a Nebula provider when it claims the request. Otherwise the bridge registers a
 * local broadcast receiver, starts H5FileChooserActivity, and hands the URI from the
 * FILE_CHOOSER_RESULT broadcast back to the page's callback.
 */
package com.norvanex.modulewebuc.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.nebula.provider.H5ConfigProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APFileChooserParams;
import com.alipay.mobile.nebula.webview.APJsPromptResult;
import com.alipay.mobile.nebula.webview.APJsResult;
import com.alipay.mobile.nebula.webview.APWebChromeClient;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulacore.env.H5Environment;
import com.alipay.mobile.nebulacore.ui.H5FileChooserActivity;
import com.alipay.mobile.nebulacore.web.MPH5OpenFileChooserProvider;
import com.norvanex.modulewebbase.BaseChromeClient;
import com.norvanex.modulewebuc.adapter.WebViewAdapterFactory;

import custom.YjWebView;

public class ChromeClientBridge implements APWebChromeClient {
    /**
     * Receives the forwarded callbacks; every forwarding method dereferences it without a null
     * check, so it must be non-null.
     */
    private BaseChromeClient listener;
    /**
     * Passed to the listener in place of the APWebView argument; its context is also cast to
     * Activity when a file chooser opens.
     */
    private YjWebView webView;
    /**
     * Its web key is compared with webView's key to decide whether titles are forwarded.
     */
    private UcWebView controller;
    /**
     * At most one chooser receiver is registered per bridge; opening a new chooser unregisters the
     * previous one, whose callback then receives no value.
     */
    private BroadcastReceiver chooserReceiver;

    public ChromeClientBridge(YjWebView paramWebView, UcWebView yjWebView, BaseChromeClient paramWebChromeClient) {
        this.webView = paramWebView;
        this.listener = paramWebChromeClient;
        this.controller = yjWebView;
    }

    /**
     * Reports every console message as handled and forwards none of them to the listener.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage paramConsoleMessage) {
        return true;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return null;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> paramValueCallback) {

    }




    @Override
    public boolean onJsAlert(APWebView paramWebView, String paramString1, String paramString2, APJsResult paramJsResult) {
        // Each JS dialog result is wrapped by the adapter factory so the listener answers through
        // its own result type, and the listener's return value is returned unchanged.
        return this.listener.onJsAlert(this.webView, paramString1, paramString2, WebViewAdapterFactory.getInstance().wrapJsResult(paramJsResult));
    }

    @Override
    public boolean onJsConfirm(APWebView paramWebView, String paramString1, String paramString2, APJsResult paramJsResult) {
        return this.listener.onJsConfirm(this.webView, paramString1, paramString2, WebViewAdapterFactory.getInstance().wrapJsResult(paramJsResult));
    }

    @Override
    public boolean onJsPrompt(APWebView paramWebView, String paramString1, String paramString2, String prompt, APJsPromptResult paramJsPromptResult) {
        return this.listener.onJsPrompt(this.webView, paramString1, paramString2, prompt, WebViewAdapterFactory.getInstance().wrapJsPromptResult(paramJsPromptResult));
    }

    /**
     * Returns false without consulting the listener, so the listener never sees before-unload
     * prompts.
     */
    @Override
    public boolean onJsBeforeUnload(APWebView view, String url, String message, APJsResult result) {
        return false;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String paramString, GeolocationPermissions.Callback paramCallback) {
        // The method reference adapts the platform GeolocationPermissions.Callback to the
        // listener's callback type, so the listener's decision reaches invoke directly.
        this.listener.onGeolocationPermissionsShowPrompt(this.webView, paramString, paramCallback::invoke);

    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {

    }

    @Override
    public boolean onCreateWindow(APWebView paramWebView, boolean dialog, boolean userGesture, Message resultMsg) {
        // The listener receives resultMsg as given.
        return this.listener.onCreateWindow(this.webView, dialog, userGesture, resultMsg);
    }

    @Override
    public void onRequestFocus(APWebView paramWebView) {

    }

    @Override
    public void onCloseWindow(APWebView paramWebView) {

    }

    @Override
    public void onProgressChanged(APWebView paramWebView, int paramInt) {
        this.listener.onProgressChanged(this.webView, paramInt);
    }

    @Override
    public void onReceivedTitle(APWebView paramWebView, String paramString) {
        // Titles reach the listener only when controller.getWebkey() == webView.getKey() holds;
        // for any other view the title is dropped.
        if (this.controller.getWebkey() == this.webView.getKey())
            this.listener.onReceivedTitle(this.webView, paramString);
    }

    @Override
    public void onReceivedIcon(APWebView paramWebView, Bitmap paramBitmap) {
    }

    @Override
    public void onReceivedTouchIconUrl(APWebView paramWebView, String paramString, boolean paramBoolean) {

    }

    @Override
    public void openFileChooser(ValueCallback paramValueCallback, boolean array) {
        // Delegates with null params, so the chooser activity starts without the capture and
        // accepted-type extras.
        this.openFileChooser(paramValueCallback, array, (APFileChooserParams) null);
    }

    @Override
    public void openFileChooser(ValueCallback callback, boolean array, APFileChooserParams fileChooserParams) {
        // The activity both starts the chooser and resolves the returned URI through its content
        // resolver.
        Activity activity = (Activity) this.webView.getContext();

        MPH5OpenFileChooserProvider openFileChooserProvider = (MPH5OpenFileChooserProvider) H5Utils.getProvider(MPH5OpenFileChooserProvider.class.getName());
        // When the provider exists and claims the request, it handles the chooser entirely and no
        // receiver is registered.
        if (openFileChooserProvider != null && openFileChooserProvider.needIntercept(activity,  callback,  array,  fileChooserParams)) {
            openFileChooserProvider.openFileChooser(activity, callback, array, fileChooserParams);
        } else {
            try {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(H5Environment.getContext());

                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("FILE_CHOOSER_RESULT");
                // Unregisters any receiver left from an earlier chooser so only the newest
                // callback can receive a result.
                if (chooserReceiver != null) {
                    broadcastManager.unregisterReceiver(chooserReceiver);
                    chooserReceiver = null;
                }

                chooserReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Broadcasts without an action or extras are ignored and the receiver
                        // keeps listening.
                        if (intent == null || intent.getAction() == null || intent.getExtras() == null || broadcastManager == null) {
                            return;
                        }
                        // Unregisters itself on the first usable broadcast, so each chooser
                        // delivers at most one result.
                        broadcastManager.unregisterReceiver(this);
                        String action = intent.getAction();
                        if ("FILE_CHOOSER_RESULT".equals(action)) {
                            Cursor cursor = null;
                            try {
                                Uri result = (Uri) intent.getExtras().get("fileUri");
                                // A missing fileUri becomes an empty Uri, so the callback is still
                                // answered rather than left waiting.
                                if (result == null) {
                                    result = Uri.parse("");
                                }

                                // The URI is queried only while the activity is alive and not
                                // finishing; the cursor is closed in finally.
                                if (activity != null && !activity.isFinishing() && result != null) {
                                    cursor = activity.getContentResolver().query(result, null, null, null, null);
                                }

                                if (callback != null) {
                                    // Multi-select callbacks take Uri[], so array=true wraps the
                                    // single result, e.g. one picked URI becomes a one-element
                                    // array, while array=false passes the Uri itself.
                                    callback.onReceiveValue(!array ? result : new Uri[]{result});
                                }
                            } catch (Throwable ignored) {
                                // Any failure, including a query error or a fileUri extra that is
                                // not a Uri, still answers the callback with an empty Uri in the
                                // expected shape.
                                if (callback != null) {
                                    Uri result = Uri.parse("");
                                    callback.onReceiveValue(!array ? result : new Uri[]{result});
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    }
                };
                // Registered before the activity starts so the result broadcast cannot arrive
                // before a receiver exists.
                broadcastManager.registerReceiver(chooserReceiver, intentFilter);

                Intent intent = new Intent(activity, H5FileChooserActivity.class);
                if (fileChooserParams != null) {
                    // Passes the page's capture flag and accepted types to the chooser activity
                    // only when params are given.
                    intent.putExtra("isCaptureEnabled", fileChooserParams.isCaptureEnabled());
                    intent.putExtra("acceptTypes", fileChooserParams.getAcceptTypes());
                }

                H5ConfigProvider config = (H5ConfigProvider) H5Utils.getProvider(H5ConfigProvider.class.getName());
                boolean notSupportTinyChooseFile = false;
                if (H5Utils.isInTinyProcess() && config != null && "yes".equalsIgnoreCase(config.getConfig("h5_notSupportTinyChooseFile"))) {
                    notSupportTinyChooseFile = true;
                }
                activity.startActivity(intent);
            } catch (ClassCastException | ActivityNotFoundException e) {
                // Swallowed without answering the callback; the registered receiver stays until a
                // result broadcast arrives or the next chooser replaces it.
                ;
            }

        }
    }

    @Override
    public void onShowCustomView(View view, APWebChromeClient.CustomViewCallback callback) {
        // The custom-view callback is wrapped so the listener works with its own callback type
        // instead of the Nebula one.
        this.listener.onShowCustomView(view, WebViewAdapterFactory.getInstance().wrapCustomViewCallback(callback));
    }

    @Override
    public void onHideCustomView() {
        this.listener.onHideCustomView();
    }


    /**
     * Forwards each Uri it receives to the delegate callback unchanged.
     */
    private class ValueCallbackWrapper implements ValueCallback<Uri> {

        ChromeClientBridge owner;
        ValueCallback delegate;

        ValueCallbackWrapper(ChromeClientBridge w, ValueCallback v) {
            owner = w;
            delegate = v;
        }

        public void onReceiveValue(Uri v) {
            delegate.onReceiveValue(v);
        }
    }


}
