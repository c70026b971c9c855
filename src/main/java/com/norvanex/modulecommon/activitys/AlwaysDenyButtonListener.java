/*
 * Answers the always-deny button of the JS confirm dialog. It stores a deny record for the page
 * URL and cancels the pending result. When the message reports a payment success, it also finishes
 * the hosting activity if the launch url extra contains RequestConfig.getDomain().
 */
package com.norvanex.modulecommon.activitys;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.modulenetrequest.RequestConfig;
import com.norvanex.modulewebbase.webcontainer.JsResultCallback;

/**
 * Callback for "Always deny" button: save alert deny for URL, cancel, and finish on a payment
 * success message when the launch url matches.
 */
class AlwaysDenyButtonListener implements OnDialogButtonClickListener {
    final ProgramChromeCallback programChromeCallback;
    /**
     * Page URL handed over by onJsConfirm. It is the same URL that onJsConfirm later passes to
     * PowerDao.getAlertStatus before deciding whether to show a dialog.
     */
    final String finalUrl;
    final JsResultCallback result;
    final String message;

    AlwaysDenyButtonListener(ProgramChromeCallback programChromeCallback, String finalUrl, JsResultCallback result, String message) {
        this.programChromeCallback = programChromeCallback;
        this.finalUrl = finalUrl;
        this.result = result;
        this.message = message;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        // The record is written before the result is cancelled, so it is stored even when the
        // activity finishes further down.
        PowerDao.saveOrUpdate(finalUrl, programChromeCallback.mCurrentWebView.getTitle(),
                "ALERT", 1);
        result.cancel();
        if (message.contains("付款成功")) {
            if (programChromeCallback.webViewReady.launcher.app.getIntent().getStringExtra("url")
                    .contains(RequestConfig.getDomain()))
                programChromeCallback.webViewReady.launcher.app.finish();
        }
        return false;
    }
}
