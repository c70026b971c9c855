/*
 * Negative-button handler for the custom navigation-URL entry dialog: it only dismisses the dialog
 * and leaves the saved URL unchanged.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final UrlChoiceListener urlListener;

    CancelClickListener(UrlChoiceListener urlListener) {
        this.urlListener = urlListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
