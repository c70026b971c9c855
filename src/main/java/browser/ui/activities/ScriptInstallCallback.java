/*
 * Receives a downloaded user script's text and parses its header on the Geek thread pool with
 * ScriptMetadataParser, which later opens the install dialog for the script's URL.
 */
package browser.ui.activities;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulecommon.SearchEngineClient;

class ScriptInstallCallback implements SearchEngineClient.StringCallback {
    final HomeActivity homeActivity;
    final String url;

    ScriptInstallCallback(HomeActivity homeActivity, String url) {
        this.homeActivity = homeActivity;
        this.url = url;
    }

    @Override
    public void onString(String res) {
        GeekThreadPools.executeWithGeekThreadPool(new ScriptMetadataParser(this, res));
    }
}
