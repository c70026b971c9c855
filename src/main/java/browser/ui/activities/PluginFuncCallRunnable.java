/*
 * Sends a plugin menu click into JavaScript. It builds a javascript: URL that calls
 * onVellaNexKjCrxMenuClick on every entry of window.yujiancrxlist, loads it in the current WebView
 * and broadcasts it through VellaNexCrxUtil.
 */
package browser.ui.activities;

import browser.utils.VellaNexCrxUtil;

class PluginFuncCallRunnable implements Runnable {
    final PluginMenuClickRunnable menu;
    final String pluginId;
    final int menuIndex;

    PluginFuncCallRunnable(PluginMenuClickRunnable menu, String pluginId, int menuIndex) {
        this.menu = menu;
        this.pluginId = pluginId;
        this.menuIndex = menuIndex;
    }

    @Override
    public void run() {
        // menuIndex holds the current WebView's tab index from PluginMenuClickRunnable; the if
        // guard skips pages where the list is not defined.
        String script = "javascript:if(window.yujiancrxlist){for(item in yujiancrxlist){yujiancrxlist[item].funcs.onVellaNexKjCrxMenuClick('" + escapeJs(pluginId) + "','" + escapeJs(menu.homeActivity.currentUrl) + "'," + menuIndex + ",'" + escapeJs(menu.extra) + "','" + escapeJs(menu.type) + "')}}";
        menu.homeActivity.currentWebView.loadJs(script);
        VellaNexCrxUtil.getInstance().broadcastOnUiThread(menu.homeActivity.mContext, script);
    }

    private static String escapeJs(String value) {
        // Keeps ASCII letters and digits and writes every other UTF-16 unit as a backslash-u
        // escape with four hex digits, so quotes cannot close the single-quoted literal; a-b
        // becomes a, the escape for hex 2d, then b, and null becomes the text null.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
