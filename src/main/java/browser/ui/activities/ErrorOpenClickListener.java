/*
 * Handles a tap by launching the intent prepared in an OpenAppPromptTask; if starting the activity
 * throws for any reason, a cancelable error dialog shows the task's URL instead.
 */
package browser.ui.activities;

import android.app.AlertDialog;
import android.view.View;

import com.norvanex.modulemain.R;

class ErrorOpenClickListener implements View.OnClickListener {
    final OpenAppPromptTask task;

    ErrorOpenClickListener(OpenAppPromptTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        try {
            task.homeActivity.startActivity(task.intent);
        } catch (Exception e) {
            // The OK button's listener does nothing, so pressing it only closes the dialog.
            new AlertDialog.Builder(task.homeActivity.activityContext)
                    .setTitle(R.string.error)
                    .setMessage(task.url)
                    .setPositiveButton(android.R.string.ok, new NoOpDialogClickListener(this))
                    .setCancelable(true).create().show();
        }
    }
}
