/*
 * Sets the activity's page title to the title carried by the UrlChangeRunnable that posted it.
 */
package browser.ui.activities;

class TitleUpdateRunnable implements Runnable {
    final UrlChangeRunnable urlChange;

    TitleUpdateRunnable(UrlChangeRunnable urlChange) {
        this.urlChange = urlChange;
    }

    @Override
    public void run() {
        urlChange.homeActivity.setPageTitle(urlChange.title);
    }
}
