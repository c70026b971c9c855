/*
 * Stores a fetched cookie string with the current time, then resumes the owning task's search by
 * calling searchToutiaoWithCookie with the task's saved arguments.
 */
package com.example.modulewebExposed.jsbridge;

import com.example.moduledatabase.prefs.SettingsStore;
import com.norvanex.modulefunc.search.CookieFetcher;

class HotCookieCallback implements CookieFetcher.CookieCallback {

    final HotCookieTask owner;

    HotCookieCallback(HotCookieTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCookie(String cookie) {
        SettingsStore.putString("hcookie", cookie);
        // searchToutiao compares this time with the clock to decide whether the stored cookie is
        // still under a minute old.
        SettingsStore.putLong("hcookietime", System.currentTimeMillis());
        HotCookieTask task = owner;
        task.owner.searchToutiaoWithCookie(task.context, task.keyword, task.page,
                task.callback);
    }
}
