/*
 * Records a new page URL on the activity and posts a title update when a title is present. For any
 * URL other than an empty one or the built-in home page, it sends a message holding the URL to the
 * activity's messageHandler after 800 ms.
 */
package browser.ui.activities;

import android.os.Message;
import android.text.TextUtils;

class UrlChangeRunnable implements Runnable {
    final HomeActivity homeActivity;
    final String mUrl;
    final String title;

    UrlChangeRunnable(HomeActivity homeActivity, String mUrl, String title) {
        this.homeActivity = homeActivity;
        this.mUrl = mUrl;
        this.title = title;
    }

    @Override
    public void run() {
        // lastUrl is set even for empty or home-page URLs, before any of the checks below.
        homeActivity.lastUrl = mUrl;
        if (!TextUtils.isEmpty(title)) {
            homeActivity.runOnUiThread(new TitleUpdateRunnable(this));
        }


        try {
            if (TextUtils.isEmpty(mUrl) || TextUtils.equals("file:///android_asset/pages/homepage.html", mUrl)) {
                return;
            }

            {
                Message obm = new Message();
                obm.arg1 = mUrl.equals("file:///android_asset/pages/homepage.html") ? 0 : 1;
                obm.what = 55;
                obm.obj = mUrl;
                homeActivity.messageHandler.sendMessageDelayed(obm, 800);
            }

        } catch (Exception e) {
        }
    }
}
