/*
 * Holds a pending download's URL and MIME type. When run, it shows a prompt for the activity's
 * current page whose confirm button, labelled with the open string, starts the download through
 * DownloadClickListener.
 */
package browser.ui.activities;

import com.norvanex.modulefunc.search.ChooserManager;
import com.norvanex.modulemain.R;

class DownloadPromptRunnable implements Runnable {
    final HomeActivity homeActivity;
    final String url;
    final String type;

    DownloadPromptRunnable(HomeActivity homeActivity, String url, String type) {
        this.homeActivity = homeActivity;
        this.url = url;
        this.type = type;
    }

    @Override
    public void run() {
        ChooserManager chooserManager = ChooserManager.getInstance();
        // The listener keeps a reference to this runnable so it can read url and type when tapped.
        chooserManager.showPrompt(homeActivity.mContext, homeActivity.currentUrl, homeActivity.getResources()
                .getString(R.string.HomeActivity_if_candownload),
                homeActivity.getResources().getString(R.string.open), new DownloadClickListener(this));
    }
}
