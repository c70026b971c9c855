/*
 * Answers the deny button of the JS confirm dialog from ProgramChromeCallback.onJsConfirm. Unlike
 * AlwaysDenyButtonListener, it cancels the pending result without storing anything. For a
 * payment-success message, it finishes the hosting activity when the launch url extra contains
 * RequestConfig.getDomain().
 */
package com.norvanex.modulecommon.activitys;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulenetrequest.RequestConfig;
import com.norvanex.modulewebbase.webcontainer.JsResultCallback;

/**
 * Callback for "Deny" (cancel) button: cancel result and finish on a payment success message
 * when the launch url matches.
 */
class DenyButtonListener implements OnDialogButtonClickListener {
    final ProgramChromeCallback programChromeCallback;
    final JsResultCallback result;
    final String message;

    DenyButtonListener(ProgramChromeCallback programChromeCallback, JsResultCallback result, String message) {
        this.programChromeCallback = programChromeCallback;
        this.result = result;
        this.message = message;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        // Cancel comes before the finish check, so the page is answered even when the activity
        // closes.
        result.cancel();
        if (message.contains("付款成功")) {
            if (programChromeCallback.webViewReady.launcher.app.getIntent().getStringExtra("url")
                    .contains(RequestConfig.getDomain()))
                programChromeCallback.webViewReady.launcher.app.finish();
        }
        return false;
    }
}
