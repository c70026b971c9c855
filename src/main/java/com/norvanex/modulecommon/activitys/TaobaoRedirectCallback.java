package com.norvanex.modulecommon.activitys;

import android.app.Activity;
import android.text.TextUtils;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulecommon.SearchEngineClient;
import com.norvanex.modulecomom.TaobaoJumper;

/**
 * Callback for Taobao redirect URL fetch: dismisses the loading tip and opens the resolved link,
 * falling back to the original URL.
 */
class TaobaoRedirectCallback implements SearchEngineClient.StringCallback {
    final PageLoadTask pageLoadTask;
    final String url;

    TaobaoRedirectCallback(PageLoadTask pageLoadTask, String url) {
        this.pageLoadTask = pageLoadTask;
        this.url = url;
    }

    @Override
    public void onString(String changeurl) {
        TipDialog.dismiss();
        String targetUrl = TextUtils.isEmpty(changeurl) || changeurl.length() < 10 ? url : changeurl;
        new TaobaoJumper().jumpTaobao((Activity) pageLoadTask.webViewReady.launcher.app.activityContext, targetUrl);
    }
}
