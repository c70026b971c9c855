/*
 * WebView client for a program tab, attached in ProgramWebViewReady.onReady. onPageStarted records
 * the URL and shows the loading view. onPageFinished hides that view, sets a night or day
 * background, starts ScriptLoadRunnable on a new thread and fills the extraction code on a
 * pan.baidu.com page. shouldOverrideUrlLoading takes over Taobao ad links and, while loaded is
 * false, non-http schemes.
 */
package com.norvanex.modulecommon.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.modulewebExposed.tabs.WebViewProxy;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulecommon.SearchEngineClient;
import com.norvanex.modulecomom.TaobaoJumper;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulewebbase.webview.InnerWebView;
import com.norvanex.modulewebbase.webview.WebViewClientCallback;
import com.norvanex.modulewebbase.webcontainer.RequestData;

/**
 * Page load and navigation callback for program WebView.
 */
class PageLoadTask extends WebViewClientCallback {
    final ProgramWebViewReady webViewReady;
    final WebViewProxy mCurrentWebView;

    PageLoadTask(ProgramWebViewReady webViewReady, WebViewProxy mCurrentWebView) {
        this.webViewReady = webViewReady;
        this.mCurrentWebView = mCurrentWebView;
    }

    @Override
    public void onPageStarted(InnerWebView view, String url, Bitmap favicon) {
        try {
            // currentUrl is set first in this try block, so a later exception still leaves it
            // updated.
            webViewReady.launcher.app.currentUrl = url;
            String head = UrlUtils.getHost(url);
            boolean http = url.indexOf(".") < url.lastIndexOf(".");
            Message message = new Message();
            message.what = 1;
            message.obj = 0;
            // A what=1 message with obj 0 is posted to the UI handler 500 ms after the start.
            // onPageFinished posts what=1 with obj 2 after 100 ms.
            webViewReady.launcher.app.uiHandler.sendMessageDelayed(message, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each view update has its own try block, so a failure in one does not skip the other
        // steps or the super call.
        try {
            webViewReady.launcher.app.searchLoadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(InnerWebView custInnerWebView, String url) {
        try {
            webViewReady.launcher.app.searchLoadingView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int color = BaseApplication.getInstance().isNightMode() ? Color.BLACK : Color.WHITE;
        webViewReady.launcher.app.backgroundLayout.setBackgroundColor(color);
        // The script load runs on a new thread rather than on the caller's thread.
        new Thread(new ScriptLoadRunnable(this, url)).start();
        super.onPageFinished(custInnerWebView, url);
        url.replace("http://", "").replace("https://", "");
        // The code is the last piece after splitting on '#', so a URL ending in "#ab12" yields
        // "ab12". The injected script writes it into the extraction input, fires an input event
        // and clicks the submit button.
        if (url.contains("pan.baidu.com") && url.contains("#")) {
            String[] netdiskexs = url.split("#");
            String code = netdiskexs[netdiskexs.length - 1];
            String js = "javascript:document.querySelector(\"div.extractInputWrap.extract input[type='text']\").value=\"" + code + "\";\n" +
                    "document.querySelector(\"div.extractInputWrap.extract input[type='text']\").dispatchEvent(new Event('input'))\n" +
                    "document.querySelector(\"div.extract-content > button\").click();";
            custInnerWebView.evaluateJavascript(js, null);
        }
        Message message = new Message();
        message.what = 1;
        message.obj = 2;
        webViewReady.launcher.app.uiHandler.sendMessageDelayed(message, 100);
    }

    @Override
    public boolean shouldOverrideUrlLoading(InnerWebView custInnerWebView, RequestData customQequest, boolean origin) {
        String url = customQequest.getUrl().toString();
        // Taobao ad links are always consumed. Unless the launch url extra contains the vendor
        // marker, the share URL is first resolved through SearchEngineClient behind a wait dialog,
        // and TaobaoRedirectCallback opens the result.
        if (url.contains("uland.taobao.com")) {
            if (TextUtils.isEmpty(webViewReady.launcher.app.getIntent().getStringExtra("url"))
                    || !webViewReady.launcher.app.getIntent().getStringExtra("url").contains("examplevendor")) {
                WaitDialog.show((AppCompatActivity) webViewReady.launcher.app.activityContext, "正在尝试打开");
                SearchEngineClient.getInstance().fetchShareUrl(url, new TaobaoRedirectCallback(this, url));
                // The tip dialog also gets a 4000 ms delayed dismiss, independent of when the
                // callback answers.
                TipDialog.dismiss(4000);
            } else {
                new TaobaoJumper().jumpTaobao((Activity) webViewReady.launcher.app.activityContext, url);
            }
            return true;
        } else if (!url.startsWith("http") && !webViewReady.launcher.app.loaded) {
            webViewReady.launcher.app.openExternalIntent(url);
            return true;
        }
        return false;
    }
}
