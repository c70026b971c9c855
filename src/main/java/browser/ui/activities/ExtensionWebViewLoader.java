/*
 * Carries everything needed to start an extension's background page: the extension bean, the
 * language, the manifest and message JSON, the extra script and the page URL. Running it creates a
 * WebViewProxy with an ExtensionWebViewCallback as its ready listener. That callback and the
 * ExtensionWebViewClient it installs read these fields back.
 */
package browser.ui.activities;

import com.example.modulewebExposed.tabs.WebViewProxy;
import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.moduleuser.helper.UserSettings;
import com.norvanex.modulewebbase.core.CoreType;

class ExtensionWebViewLoader implements Runnable {
    final HomeActivity homeActivity;
    final VellaNexCrxBean bean;
    final String language;
    final String manifestJson;
    final String i18nJson;
    final String extraScript;
    final String pageUrl;

    ExtensionWebViewLoader(HomeActivity homeActivity, VellaNexCrxBean bean, String language,
                           String manifestJson, String i18nJson, String extraScript,
                           String pageUrl) {
        this.homeActivity = homeActivity;
        this.bean = bean;
        this.language = language;
        this.manifestJson = manifestJson;
        this.i18nJson = i18nJson;
        this.extraScript = extraScript;
        this.pageUrl = pageUrl;
    }

    @Override
    public void run() {
        try {
            UserSettings helper = new UserSettings(homeActivity.mContext);
            // The X5 flag passed to the proxy is true only when the saved display mode equals the
            // X5WEBVIEW core state; any exception while creating the proxy is swallowed.
            int read = helper.getDisplayMode();
            new WebViewProxy(homeActivity.mContext, null,
                    new ExtensionWebViewCallback(this),
                    read == CoreType.X5WEBVIEW.getState());
        } catch (Exception e) {
        }
    }
}
