package browser.ui.activities;

import android.content.Intent;

import com.norvanex.modulefunc.search.ChooserManager;
import com.norvanex.modulemain.R;

/**
 * Shows the open-app prompt on `ChooserManager`, with the home activity's url and title, the
 * prompt text and an open label. The confirm and error listeners both receive this task to reach
 * `homeActivity`.
 */
class OpenAppPromptTask implements Runnable {

    final HomeActivity homeActivity;
    final Intent intent;
    final String url;

    OpenAppPromptTask(HomeActivity homeActivity, Intent intent, String url) {
        this.homeActivity = homeActivity;
        this.intent = intent;
        this.url = url;
    }

    /**
     * 打开app提示
     */
    @Override
    public void run() {
        // Uses `homeActivity.mUrl` rather than this task's `url` field.
        ChooserManager.getInstance().showDialog(homeActivity.mContext, homeActivity.mUrl,
                homeActivity.mWebView.getTitle(),
                homeActivity.getResources().getString(R.string.HomeActivity_if_openapp),
                homeActivity.getResources().getString(R.string.open),
                new ErrorOpenClickListener(this),
                new OpenAppConfirmListener(this), null);
    }
}
