/*
 * Plugs the news search into the shared paging list. The base class supplies the zero-based page
 * and the encoded query, and this tab passes both on unchanged.
 */
package com.example.modulewebExposed.views;

import android.content.Context;

import androidx.annotation.NonNull;

import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.jsbridge.SearchEngine;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;

/**
 * The news tab: news articles about the query from the public news search.
 */
public class YjSearchHotNewView extends YjSearchListView {

    public YjSearchHotNewView(@NonNull Context context, YjSearchAdapter.ItemActionCallback cb) {
        super(context, cb, SaveYjSearchBean.TYPE.HOT);
    }

    @Override
    void request(int page, SearchEngine.SearchResultCallback callback) {
        // The page goes out as the list counts it, so the first request asks for page 0.
        SearchEngine.getInstance().searchToutiao(mContext, mWd1_encode, String.valueOf(page), callback);
    }
}
