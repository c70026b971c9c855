/*
 * Prepares a newly created WebView to host an extension's background page. It installs a
 * JavaScript bridge under the name JSInterface and sets an ExtensionWebViewClient that injects the
 * extension runtime. It then registers the view with VellaNexCrxUtil under the extension ID and
 * finally loads the page URL taken from the ExtensionWebViewLoader.
 */
package browser.ui.activities;

import android.util.Log;

import browser.utils.VellaNexCrxUtil;

import com.example.modulewebExposed.jsbridge.JsBridge;
import com.example.modulewebExposed.tabs.WebViewProxy;
import custom.WebJsBridge;

class ExtensionWebViewCallback implements WebViewProxy.WebViewReadyListener {
    final ExtensionWebViewLoader loader;

    ExtensionWebViewCallback(ExtensionWebViewLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onReady(WebViewProxy raw) {
        // One-element array so the client can clear the reload-once flag and later page-finished
        // calls for this WebView see the change.
        boolean[] retry = {true};
        try {
            JsBridge javaBridge = new JsBridge(loader.homeActivity.mContext, JsBridge.OpenMode.BACKGROUND,
                    loader.bean.getID());
            WebJsBridge jsBridge = new WebJsBridge(javaBridge);
            // The bridge and the client are installed before loadUrl so the very first load
            // already sees them; injected scripts call JSInterface.postNativeMsg.
            raw.addJavascriptInterface(jsBridge, "JSInterface");
            raw.setWebViewClient(new ExtensionWebViewClient(this, raw, retry));
            VellaNexCrxUtil.getInstance().registerWebView(loader.bean.getID(), raw);
            raw.loadUrl(loader.pageUrl);
        } catch (Exception e) {
            Log.e("ExtensionWebViewCallback", "Failed to load extension background page", e);
        }
    }
}
