/*
 * Confirm-button handler for the custom navigation-URL dialog: it dismisses the dialog, stores the
 * EditText's text as the navigation URL and shows the restart prompt.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.content.DialogInterface;
import android.widget.EditText;

import com.norvanex.modulefunc.search.BrowserSettings;

class SaveUrlClickListener implements DialogInterface.OnClickListener {
    final UrlChoiceListener urlListener;
    final EditText editText;

    SaveUrlClickListener(UrlChoiceListener urlListener, EditText et) {
        this.urlListener = urlListener;
        this.editText = et;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The text is read when the button is pressed, so it includes everything typed; an empty
        // field is passed on as an empty string.
        BrowserSettings.getInstance().setNaviUrl(editText.getText().toString(), true);
        urlListener.listener.owner.showChangeSuccessDialog();
    }
}
