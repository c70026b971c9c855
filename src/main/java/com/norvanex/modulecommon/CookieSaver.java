/*
 * Takes a cookie delivered by CookieFetcher, saves it as hcookie with the current time as
 * hcookietime in SettingsStore, then resumes the search held by the owning RefreshTask through
 * searchToutiaoWithCookie.
 */
package com.norvanex.modulecommon;

import com.example.moduledatabase.prefs.SettingsStore;
import com.norvanex.modulefunc.search.CookieFetcher;

class CookieSaver implements CookieFetcher.CookieCallback {
    RefreshTask owner;
    CookieSaver(RefreshTask owner){
        this.owner = owner;
    }
    @Override
    public void onCookie(String cookie) {
        SettingsStore.putString("hcookie",cookie);
        SettingsStore.putLong("hcookietime",System.currentTimeMillis());
        // Reads the keyword, page and callback from the RefreshTask, so the search goes on with
        // the arguments given to searchToutiao.
        owner.owner.searchToutiaoWithCookie(owner.context, owner.keyword, owner.page, owner.callback);
    }
}
