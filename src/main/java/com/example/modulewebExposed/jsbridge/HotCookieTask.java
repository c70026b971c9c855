/*
 * Holds the arguments of a pending keyword search and, when run, asks CookieFetcher to load
 * cookies for the page URL; the HotCookieCallback it passes along then stores the cookie and
 * replays the search with it.
 */
package com.example.modulewebExposed.jsbridge;

import android.content.Context;

import com.norvanex.modulefunc.search.CookieFetcher;

class HotCookieTask implements Runnable {

    final SearchEngine owner;

    final Context context;

    final String url;

    final String keyword;

    final String page;

    final SearchEngine.SearchResultCallback callback;

    HotCookieTask(SearchEngine owner, Context context, String url, String keyword, String page,
            SearchEngine.SearchResultCallback callback) {
        this.owner = owner;
        this.context = context;
        this.url = url;
        this.keyword = keyword;
        this.page = page;
        this.callback = callback;
    }

    @Override
    public void run() {
        // searchToutiao posts this task through runOnUiThread, so the cookie load starts on the
        // main thread.
        CookieFetcher.getInstance().loadCookies(context, url,
                new HotCookieCallback(this));
    }
}
