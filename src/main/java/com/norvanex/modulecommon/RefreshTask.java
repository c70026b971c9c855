/*
 * Holds the arguments of one deferred search. When run, it asks CookieFetcher to load cookies for
 * url and passes a CookieSaver built on this task, which finishes the search once a cookie
 * arrives.
 */
package com.norvanex.modulecommon;

import android.content.Context;

import com.norvanex.modulefunc.search.CookieFetcher;

class RefreshTask implements Runnable {

    SearchEngineClient owner;
    String url;

    Context context;
    String keyword;
    String page;
    SearchEngineClient.SearchResultsCallback callback;
    /**
     * searchToutiao posts this task with runOnUiThread, so run executes on the UI thread.
     */
    RefreshTask(SearchEngineClient owner, Context context, String url, String keyword, String page, SearchEngineClient.SearchResultsCallback callback){
        this.owner = owner;
        this.context = context;
        this.url = url;
        this.keyword = keyword;
        this.page = page;
        this.callback = callback;
    }
    @Override
    public void run() {

        CookieFetcher.getInstance().loadCookies(context, url,new CookieSaver(this));
    }
}
