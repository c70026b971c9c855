/*
 * Turns the saved JSON array of UrlBean entries back into tabs. It runs on a pool thread, clears
 * the stored string first, parses every entry, then posts one task per entry with a URL to the UI
 * thread: the last entry normally loads at once, the rest wait as delayed loads.
 */
package com.example.modulewebExposed.tabs;

import android.app.Activity;
import android.text.TextUtils;

import com.example.moduledatabase.prefs.SettingsStore;
import com.example.modulewebExposed.beans.UrlBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import java.util.ArrayList;

class RestoreUrlsTask implements Runnable {
    Activity activity;
    String destoryurl;
    TabManager manager;
    WebContainer.FindListener callback;

    RestoreUrlsTask(TabManager tabManager, String restoreurl,
                    Activity act, WebContainer.FindListener mcb) {
        manager = tabManager;
        destoryurl = restoreurl;
        activity = act;
        callback = mcb;
    }

    @Override
    public void run() {
        // Cleared before parsing, so a string that throws below is dropped rather than offered
        // again at the next start.
        SettingsStore.putString("destoryurlv2", "");
        try {
            JsonParser parser = new JsonParser();
            JsonArray jsonarray =
                    parser.parse(destoryurl).getAsJsonArray();
            Gson gson = new Gson();
            ArrayList<UrlBean> mlist = new ArrayList();
            // Every entry is parsed before any tab is posted, so one bad entry aborts the whole
            // restore with no tabs opened.
            for (JsonElement user : jsonarray) {
                UrlBean urlBean = gson.fromJson(user, UrlBean.class);
                mlist.add(urlBean);
            }
            if (mlist.size() > 0) {
                for (int i = 0; i < mlist.size(); i++) {
                    UrlBean urlBean = mlist.get(i);
                    if (TextUtils.isEmpty(urlBean.getUrl())) {
                        continue;
                    }
                    // Example: entries A, B, C with getFlagS false give deferred A and B and a
                    // loaded C whose tab reaches callback; if C's URL is empty, nothing loads at
                    // once and callback is never called.
                    if (i == mlist.size() - 1 &&
                            !BaseApplication.getInstance().getFlagS()) {
                        activity.runOnUiThread(new OpenRestoredTabTask(this, urlBean));
                    } else {
                        activity.runOnUiThread(new LoadRestoredTabTask(this, urlBean));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
