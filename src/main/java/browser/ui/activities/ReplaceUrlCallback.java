/*
 * On a successful request, posts ReplaceUrlLoadRunnable to the UI thread to load the replacement
 * URL in the current WebView; the result itself and any errors are ignored.
 */
package browser.ui.activities;

import com.norvanex.modulefunc.search.NetApiClient;

class ReplaceUrlCallback implements NetApiClient.RequestCallback {
    final HomeActivity homeActivity;
    final String replaceUrl;

    ReplaceUrlCallback(HomeActivity homeActivity, String replaceUrl) {
        this.homeActivity = homeActivity;
        this.replaceUrl = replaceUrl;
    }

    @Override
    public void onSuccess(Object result) {
        homeActivity.runOnUiThread(new ReplaceUrlLoadRunnable(this));
    }

    @Override
    public void onError() {
    }
}
