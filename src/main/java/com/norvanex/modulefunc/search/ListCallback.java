/*
 * Receives the loaded subscription list and starts one fetch per item for a single page. URL-type
 * items go straight to requestPage on whatever thread delivered the list. WEB-type items are
 * posted to the UI thread through the searcher's context, cast to Activity, because they load in a
 * WebView. Items of any other type are skipped.
 */
package com.norvanex.modulefunc.search;

import android.app.Activity;

import com.example.moduledatabase.sql.model.DingyueBean;
import com.example.modulewebExposed.jsbridge.SearchEngine;

import java.util.ArrayList;

class ListCallback implements SearchEngine.DingyueCallback {
    final SubscriptionSearcher.ResultCallback callback;
    final int page;
    final SubscriptionSearcher searcher;

    ListCallback(SubscriptionSearcher searcher, SubscriptionSearcher.ResultCallback callback, int page) {
        this.searcher = searcher;
        this.callback = callback;
        this.page = page;
    }

    @Override
    public void onDingyueResult(ArrayList<DingyueBean> lists) {
        for (DingyueBean item : lists) {
            DingyueBean.Type tps = item.url.tps;
            if (tps == DingyueBean.Type.URL) {
                // 轻量订阅：直接发起网络请求
                searcher.requestPage(item, callback, page);
            } else if (tps == DingyueBean.Type.WEB) {
                // Web 订阅
                ((Activity) searcher.mContext).runOnUiThread(new DispatchTask(this, item));
            }
        }
    }
}
