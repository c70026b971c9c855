/*
 * Decides, off the UI thread, whether to restore tabs saved under "destoryurlv2". With a non-empty
 * saved string, an "autostorev2" value of 0 posts a prompt to the UI thread, 1 restores at once,
 * and any other value does nothing.
 */
package com.example.modulewebExposed.tabs;

import android.app.Activity;
import android.text.TextUtils;

import com.example.moduledatabase.prefs.SettingsStore;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

/**
 * 恢复上次页功能
 */

class RestoreCheckTask implements Runnable {
    final TabManager manager;
    final Activity activity;
    final WebContainer.FindListener callback;


    RestoreCheckTask(TabManager tabManager, Activity act, WebContainer.FindListener mcb) {
        manager = tabManager;
        activity = act;
        callback=mcb;
    }

    @Override
    public void run() {
        String restoreurl = SettingsStore.getString("destoryurlv2", "");
        int autostore = SettingsStore.getInt("autostorev2", 0);
        if (!TextUtils.isEmpty(restoreurl)) {
            // The default of 0 means a missing setting asks the user rather than restoring
            // silently.
            if (autostore == 0) {
                activity.runOnUiThread(
                        new RecoveryPromptTask(this,
                                restoreurl));
            } else if (autostore == 1) {
                manager.restoreTabs(restoreurl, callback, activity);
            }
        }
    }
}
