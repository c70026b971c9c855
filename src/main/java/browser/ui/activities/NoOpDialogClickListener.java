/*
 * Dialog button listener whose onClick does nothing, so pressing the button only closes the dialog
 * through its default handling.
 */
package browser.ui.activities;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final ErrorOpenClickListener listener;

    NoOpDialogClickListener(ErrorOpenClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
