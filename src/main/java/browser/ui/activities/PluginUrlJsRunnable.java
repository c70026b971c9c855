/*
 * Runs the stored script of the plugin menu entry at the click's position in the current WebView,
 * looking the entry up only when it runs.
 */
package browser.ui.activities;

class PluginUrlJsRunnable implements Runnable {
    final PluginMenuClickRunnable menu;

    PluginUrlJsRunnable(PluginMenuClickRunnable menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        menu.homeActivity.currentWebView.loadJs("javascript:" + menu.homeActivity.plugMenuBeans.get(menu.pos).getJs());
    }
}
