/*
 * Confirm handler for the open-app prompt: it opens the home activity's current `mUrl`, reads the
 * web view title, then dismisses the chooser.
 */
package browser.ui.activities;

import android.view.View;

import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulefunc.search.ChooserManager;

class OpenAppConfirmListener implements View.OnClickListener {

    final OpenAppPromptTask task;
    OpenAppConfirmListener(OpenAppPromptTask openAppPromptTask) {
        this.task = openAppPromptTask;
    }

    @Override
    public void onClick(View v) {
        UrlUtils.openUrl(task.homeActivity.mUrl);

        task.homeActivity.mWebView.getTitle();
        ChooserManager.getInstance().dismiss();
    }
}
