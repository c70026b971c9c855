/*
 * Chrome client for a program tab, attached in ProgramWebViewReady.onReady, that turns page
 * requests into native UI. Geolocation prompts become a four-item bottom menu answered by
 * GeoMenuClickListener. JS alerts become a two-button dialog and JS confirms a three-button
 * dialog, each answered by the button listeners in this package. It also mirrors the page title
 * into the activity and drives the loading indicators from progress.
 */
package com.norvanex.modulecommon.activitys;

import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.modulewebExposed.tabs.WebViewProxy;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulecommon.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.modulewebbase.webview.InnerWebView;
import com.norvanex.modulewebbase.webview.WebChromeCallback;
import com.norvanex.modulewebbase.webcontainer.GeoPermissionCallback;
import com.norvanex.modulewebbase.webcontainer.JsResultCallback;

/**
 * Chrome client callback for program WebView: geolocation, title, video loading, JS dialogs.
 */
class ProgramChromeCallback extends WebChromeCallback {
    final ProgramWebViewReady webViewReady;
    final WebViewProxy mCurrentWebView;

    ProgramChromeCallback(ProgramWebViewReady webViewReady, WebViewProxy mCurrentWebView) {
        this.webViewReady = webViewReady;
        this.mCurrentWebView = mCurrentWebView;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeoPermissionCallback.Callback callback) {
        // Item order here fixes the menu indices that GeoMenuClickListener switches on, so
        // reordering these strings changes which choice grants or denies.
        String[] stringItems = {webViewReady.launcher.app.activityContext.getString(R.string.pos_tip1),
                webViewReady.launcher.app.activityContext.getString(R.string.pos_tip2),
                webViewReady.launcher.app.activityContext.getString(R.string.pos_tip3),
                webViewReady.launcher.app.activityContext.getString(R.string.pos_tip4)};
        BottomMenu dialog = BottomMenu.show((AppCompatActivity) webViewReady.launcher.app.activityContext, stringItems, new GeoMenuClickListener(this, callback, origin));
        dialog.setTitle(origin + webViewReady.launcher.app.activityContext.getString(R.string.getLocation));
        // The super call runs right after the menu is shown, without waiting for a choice.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onReceivedTitle(InnerWebView view, String title) {
        webViewReady.launcher.app.defaultTitle = title;
        webViewReady.launcher.app.titleView.setText(title);
        super.onReceivedTitle(view, title);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // A new empty FrameLayout that fills its parent is returned on every call.
        FrameLayout videoLoadingProgressView = new FrameLayout(webViewReady.launcher.app.activityContext);
        videoLoadingProgressView.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        return videoLoadingProgressView;
    }

    @Override
    public void onHideCustomView() {
        webViewReady.launcher.app.exitCustomView();
    }

    @Override
    public boolean onJsAlert(InnerWebView webView, String url, String message, JsResultCallback result) {
        // setCancelable(false) keeps the dialog from closing on an outside tap, so the result is
        // answered through OK, cancel or the dismiss listener. Returning true marks the alert as
        // handled here.
        MessageDialog dialog = MessageDialog.show((AppCompatActivity) webViewReady.launcher.app.activityContext,
                webViewReady.launcher.app.activityContext.getString(R.string.tip),
                message, "允许", "拒绝");
        dialog.setOnOkButtonClickListener(new ConfirmButtonListener(this, result))
                .setOnCancelButtonClickListener(new CancelButtonListener(this, result))
                .setCancelable(false)
                .setOnDismissListener(new GeoDismissListener(this, result))
                .setButtonOrientation(LinearLayout.VERTICAL);
        return true;
    }

    @Override
    public boolean onJsConfirm(InnerWebView webView, String jsurl, String message, JsResultCallback result) {
        // A stored status of deny for this URL, or a message containing any of four fixed
        // keywords, cancels the confirm at once with no dialog. Otherwise the three-button dialog
        // is shown.
        PowerBean.Status powerStatus = PowerDao.getAlertStatus(jsurl);
        boolean alway = powerStatus == PowerBean.Status.deny;
        if (alway
                || message.contains("攻击")
                || message.contains("版本过低")
                || message.contains("崩溃")
                || message.contains("浏览器")
        )
            result.cancel();
        else {
            String finalUrl;
            // finalUrl is handed to the always-deny listener as the key for its stored record.
            finalUrl = jsurl;
            MessageDialog dialog = MessageDialog.show(
                    (AppCompatActivity) webViewReady.launcher.app.activityContext, webViewReady.launcher.app.activityContext.getString(R.string.tip),
                    message,
                    webViewReady.launcher.app.activityContext.getResources().getString(com.norvanex.modulewebbase.R.string.yunxu),
                    webViewReady.launcher.app.activityContext.getResources().getString(com.norvanex.modulewebbase.R.string.deny),
                    webViewReady.launcher.app.activityContext.getResources().getString(com.norvanex.modulewebbase.R.string.denyalways));

            // OK confirms, cancel denies once, and the other button denies and stores the choice.
            // All three react to a payment-success message.
            dialog.setOnOkButtonClickListener(new AllowButtonListener(this, result, message))
                    .setOnCancelButtonClickListener(new DenyButtonListener(this, result, message))
                    .setCancelable(false)
                    .setOtherButton(new AlwaysDenyButtonListener(this, finalUrl, result, message))
                    .setButtonOrientation(LinearLayout.VERTICAL);
        }

        // true is returned in both branches, including the silent cancel.
        return true;
    }

    @Override
    public void onProgressChanged(InnerWebView view, int newProgress) {
        // Progress at or below 10 shows the loading view. Above 60, it ends pull-to-refresh,
        // reapplies day or night mode and dismisses any tip dialog. Values from 11 to 60, such as
        // 45, only reach the super call.
        if (newProgress <= 10) {
            try {
                webViewReady.launcher.app.searchLoadingView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (newProgress > 60) {
            if (webViewReady.launcher.app.swipeRefreshLayout.isRefreshing())
                webViewReady.launcher.app.swipeRefreshLayout.setRefreshing(false);
            mCurrentWebView.setDayOrNight(!BaseApplication.getInstance().isNightMode());
            try {
                TipDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onProgressChanged(view, newProgress);
    }
}
