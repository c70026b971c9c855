/*
 * Performs one deferred load that TabController posts, and reads the owner's currentTab only when
 * it runs. Text with the search prefix is decoded and shown as a search view, titled with a fixed
 * gateway address. Anything else is loaded into the current tab with addWeb; if another "http"
 * appears after the start, a dialog offers to load from it through RetryClickListener.
 */
package com.example.modulewebExposed.tabs;

import android.app.Activity;

import com.example.modulewebExposed.R;
import com.norvanex.modulefunc.search.ChooserManager;

import java.net.URLDecoder;

class UrlLoadTask implements Runnable {
    final TabController owner;
    final String finalResultUrl;
    final boolean addWeb;

    UrlLoadTask(TabController tabController, String string, boolean bl) {
        this.owner = tabController;
        this.finalResultUrl = string;
        this.addWeb = bl;
    }

    @Override
    public void run() {
        if (this.finalResultUrl.startsWith("yjsearch://go?q=")) {
            this.owner.view.setGatewayUrl("https://gw.payments.example");
            String string = "";
            try {
                string = URLDecoder.decode(this.finalResultUrl.replace("yjsearch://go?q=", ""), "utf-8");
            } catch (Exception exception) {
                // If decoding fails, the still-encoded query text is used as is.
                string = this.finalResultUrl.replace("yjsearch://go?q=", "");
                exception.printStackTrace();
            }
            if (this.owner.currentTab != null) {
                this.owner.currentTab.addYjSearchView(string);
            }
            this.owner.view.updateTitle(string, "https://gw.payments.example");
        } else {
            if (this.owner.currentTab != null) {
                this.owner.currentTab.loadUrl(this.finalResultUrl, this.addWeb);
            }
            this.owner.view.updateTitle("", "");
            // the url contains another link; offer to load the last one
            if (this.finalResultUrl.lastIndexOf("http") > 0) {
                ChooserManager.getInstance().showDialog((Activity)this.owner.view, "", ((Activity)this.owner.view).getString(R.string.find_url), ((Activity)this.owner.view).getResources().getString(R.string.sure), new RetryClickListener(this));
            }
        }
    }
}
