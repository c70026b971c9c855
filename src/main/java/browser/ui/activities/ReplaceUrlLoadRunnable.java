/*
 * Loads the stored replacement URL into whichever WebView is current when this runs on the UI
 * thread.
 */
package browser.ui.activities;

class ReplaceUrlLoadRunnable implements Runnable {
    final ReplaceUrlCallback callback;

    ReplaceUrlLoadRunnable(ReplaceUrlCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.homeActivity.currentWebView.loadUrl(callback.replaceUrl);
    }
}
