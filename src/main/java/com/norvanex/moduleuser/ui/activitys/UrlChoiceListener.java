/*
 * Handles a pick in the navigation-URL chooser built by SettleItemClickListener. The urls array
 * lines up with the choice labels. The last slot opens a text-entry dialog prefilled with the
 * current URL, with SaveUrlClickListener and CancelClickListener as its buttons. Any other slot
 * stores its URL at once, prompts a restart and closes the chooser, and the settings list is
 * rebuilt after either path.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.moduleuser.R;

class UrlChoiceListener implements DialogInterface.OnClickListener {
    final SettleItemClickListener listener;
    final String[] urls;

    UrlChoiceListener(SettleItemClickListener listener, String[] urls) {
        this.listener = listener;
        this.urls = urls;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The last slot always means custom entry, even when its stored URL equals the current
        // one.
        if (which == urls.length - 1) {
            EditText et = new EditText(listener.owner.activity);
            if (!TextUtils.isEmpty(BrowserSettings.getInstance().getNaviUrl())) {
                et.setText(BrowserSettings.getInstance().getNaviUrl());
                // Selecting all lets the first keystroke replace the old URL.
                et.selectAll();
            }
            AlertDialog.Builder dialog1 = new AlertDialog.Builder(listener.owner.activity);
            dialog1.setTitle(R.string.setdaohang).setIcon(R.mipmap.icon_app).setView(et)
                    .setPositiveButton(R.string.sure, new SaveUrlClickListener(this, et))
                    .setNegativeButton(listener.owner.activity.getResources().getString(R.string.cancel),
                            new CancelClickListener(this)).show();
        } else {
            BrowserSettings.getInstance().setNaviUrl(urls[which], true);
            listener.owner.showChangeSuccessDialog();
            dialog.dismiss();
        }
        // On the custom path this runs as soon as the entry dialog is shown, before any text is
        // saved.
        listener.owner.refreshSettleList();
    }
}
