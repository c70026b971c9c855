/*
 * Turns engine-neutral chrome events from tabs into calls on the hosting activity and into Android
 * alert dialogs. Progress and title pass to the host only after the reporting view is compared
 * with the host's current tab, so background tabs stay silent. Full-screen video goes to the
 * controller side of the same activity. Script dialogs and the location prompt answer through the
 * callback each one receives, once a button is pressed or the dialog is cancelled.
 */
package com.norvanex.modulewebbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.norvanex.modulewebbase.utils.WebViewController;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.GeoPermissionCallback;
import com.norvanex.modulewebbase.webcontainer.JsPromptCallback;
import com.norvanex.modulewebbase.webcontainer.JsResultCallback;
import com.norvanex.modulewebbase.webcontainer.WebContainer;
import com.norvanex.modulewebbase.webview.WebChromeCallback;

/**
 * Chrome client shared by the tabs of both engines. The activity must implement BrowserHost and
 * WebViewController; progress and title go to it only for the current tab.
 */
public class BaseChromeClient {
    /**
     * Cast on each call to BrowserHost or WebViewController, so the one object serves both roles.
     */
    private final Activity activity;

    public BaseChromeClient(Activity activity) {
        this.activity = activity;
    }

    private boolean isCurrent(WebContainer view) {
        // Identity comparison: a tab is current only if it is the very object the host returns.
        return view == ((BrowserHost) activity).getCurrentWebView();
    }

    public void onProgressChanged(WebContainer view, int newProgress) {
        // Progress is also held back while the view's ingoback() is true.
        if (isCurrent(view) && !view.ingoback()) {
            ((BrowserHost) activity).onProgressChanged(newProgress);
        }
    }

    public void onReceivedTitle(WebContainer view, String title) {
        // The title is sent with the view's URL as read when the title arrives.
        if (isCurrent(view)) {
            ((BrowserHost) activity).updateTitle(title, view.getUrl());
        }
    }

    public void onShowCustomView(View view, WebChromeCallback.FullscreenCallback callback) {
        ((WebViewController) activity).showCustomView(view, callback);
    }

    public void onHideCustomView() {
        ((WebViewController) activity).onHideCustomView();
    }

    /**
     * A page asks for a new window: it opens as a new page on top of the same tab. Without a
     * message to answer, the engine gets no window.
     */
    public boolean onCreateWindow(WebContainer view, boolean dialog, boolean userGesture, Message resultMsg) {
        if (resultMsg == null) {
            return false;
        }
        // The same view is passed as container and as target, so the transport is set up on the
        // requesting tab itself.
        view.setWebViewTransport(view, resultMsg);
        return true;
    }

    public boolean onJsAlert(WebContainer view, String url, String message, JsResultCallback result) {
        // The dialog has only OK; closing it by back or an outside touch answers with cancel, so
        // every way out of the dialog answers the callback.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, w) -> result.confirm())
                .setOnCancelListener(d -> result.cancel())
                .show();
        return true;
    }

    public boolean onJsConfirm(WebContainer view, String url, String message, JsResultCallback result) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, w) -> result.confirm())
                .setNegativeButton(android.R.string.cancel, (d, w) -> result.cancel())
                .setOnCancelListener(d -> result.cancel())
                .show();
        return true;
    }

    public boolean onJsPrompt(WebContainer view, String url, String message, String defaultValue,
                              JsPromptCallback result) {
        // Prefilled with the page's default value; OK sends the text as edited, even when it is
        // empty.
        EditText input = new EditText(activity);
        input.setText(defaultValue);
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> result.confirm(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (d, w) -> result.cancel())
                .setOnCancelListener(d -> result.cancel())
                .show();
        return true;
    }

    /**
     * Allow and deny hold for this visit; "always deny" is remembered for the origin.
     */
    public void onGeolocationPermissionsShowPrompt(WebContainer view, String origin,
                                                   GeoPermissionCallback.Callback callback) {
        // Only the neutral button passes true as the third argument; cancelling the dialog gives
        // the same answer as the deny button.
        new AlertDialog.Builder(activity)
                .setTitle(origin)
                .setPositiveButton(R.string.yunxu, (d, w) -> callback.invoke(origin, true, false))
                .setNegativeButton(R.string.deny, (d, w) -> callback.invoke(origin, false, false))
                .setNeutralButton(R.string.denyalways, (d, w) -> callback.invoke(origin, false, true))
                .setOnCancelListener(d -> callback.invoke(origin, false, false))
                .show();
    }
}
