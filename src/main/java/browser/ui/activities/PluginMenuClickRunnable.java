/*
 * Handles a click on the plugin menu entry at position pos. Entries whose key has the name#id form
 * and no script of their own are sent to the extension as a menu-click call, and all others run
 * their stored script. Both paths are posted to the UI thread.
 */
package browser.ui.activities;

import android.text.TextUtils;

import com.norvanex.modulebase.beans.PlugMenuBean;

class PluginMenuClickRunnable implements Runnable {
    final HomeActivity homeActivity;
    final int pos;
    final String extra;
    final String type;

    PluginMenuClickRunnable(HomeActivity homeActivity, int pos, String extra, String type) {
        this.homeActivity = homeActivity;
        this.pos = pos;
        this.extra = extra;
        this.type = type;
    }

    @Override
    public void run() {
        final PlugMenuBean plugMenuBean = homeActivity.plugMenuBeans.get(pos);
        // "name#id" entries without script are dispatched to the extension's menu handler
        if (plugMenuBean.getKey().contains("#") && TextUtils.isEmpty(plugMenuBean.getJs())) {
            // For the key Translate#abc123, id is abc123, and the tab index of the current WebView
            // in tabManager is passed along with it.
            String[] cut = plugMenuBean.getKey().split("#");
            final String name = cut[0];
            String id = cut[1];
            int tabId = homeActivity.tabManager.indexOf(homeActivity.currentWebView);
            homeActivity.runOnUiThread(new PluginFuncCallRunnable(this, id, tabId));
        } else {
            homeActivity.runOnUiThread(new PluginUrlJsRunnable(this));
        }
    }
}
