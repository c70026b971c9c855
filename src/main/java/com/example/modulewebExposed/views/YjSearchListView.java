/*
 * Runs one search source as a paged list. search resets to page 0 and calls load, which asks the
 * subclass's request for a page and also arms a timeout. The source's answer and the timeout both
 * end in onResults on the UI thread. There, a request id and the running flag let only the first
 * answer of the newest request through. notifyData builds the adapter and its pull-up and click
 * listeners once, and recovery rebuilds them around a saved result list.
 */
package com.example.modulewebExposed.views;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.jsbridge.SearchEngine;
import com.norvanex.modulebase.views.pullListView.LoadMoreView;
import com.norvanex.modulebase.views.pullListView.PulmListView;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;

import java.util.ArrayList;

/**
 * A search tab that lists the pages of one source; pulling up loads the next page. When the
 * first page brings nothing, a footer tells that nothing was found.
 */
abstract class YjSearchListView extends YjSearchBaseView {
    /** Sources that fail silently are given up after this long. */
    private static final int TIMEOUT = 15000;
    /**
     * Built lazily by notifyData; recovery sets it to null so that the restored list gets a fresh
     * adapter.
     */
    private YjSearchAdapter mAdapter;
    /**
     * True from load until its first answer is taken; while true, pull-up loading is blocked and
     * any second answer is ignored.
     */
    private boolean mRunning;
    /**
     * Counts loads; an answer carrying an older id is stale and gets dropped.
     */
    private int mRequest;

    YjSearchListView(Context context, YjSearchAdapter.ItemActionCallback cb, SaveYjSearchBean.TYPE type) {
        super(context);
        mCb = cb;
        this.type = type;
        initBaseView_List();
        mList.setLoadMoreView(new LoadMoreView(context));
    }

    /** Requests one page (0 first) of results for mWd1. */
    abstract void request(int page, SearchEngine.SearchResultCallback callback);

    @Override
    public void search() {
        page = 0;
        mResultLists.clear();
        notifyData();
        load();
    }

    private void load() {
        mRunning = true;
        // Capturing the id lets onResults tell this load's answers from earlier ones: a reply
        // tagged 3 that arrives after a new search started load 4 is ignored.
        final int id = ++mRequest;
        request(page, new SearchEngine.SearchResultCallback() {
            @Override
            public void onSearchResult(ArrayList<YjSearchResultBean> list) {
                // The source may answer on a network thread, so the list is handed to the UI
                // thread before any view is touched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onResults(id, list);
                    }
                });
            }
        });
        // If the source never calls back, this empty list ends the load after 15 seconds. If the
        // real answer came first, mRunning is already false and this one is ignored.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                onResults(id, new ArrayList<>());
            }
        }, TIMEOUT);
    }

    /** Takes the first answer of the latest request only; runs on the UI thread. */
    private void onResults(int id, ArrayList<YjSearchResultBean> list) {
        if (destoryed || id != mRequest || !mRunning) {
            return;
        }
        mRunning = false;
        for (YjSearchResultBean bean : list) {
            // Null title, introduction, image and bottom are turned into empty strings, so later
            // steps always get text.
            bean.setTitle(matcherSearchTitle(bean.getTitle() == null ? "" : bean.getTitle()));
            bean.setIntroduction(matcherSearchTitle(bean.getIntroduction() == null ? "" : bean.getIntroduction()));
            bean.setImgurl(bean.getImgurl() == null ? "" : bean.getImgurl());
            bean.setBottom(bean.getBottom() == null ? "" : bean.getBottom());
        }
        mResultLists.addAll(list);
        notifyData();
        mList.onFinishLoading2(list.isEmpty(), false);
        mCb.onItemChanged(100);
        // The not-found footer is added only when all pages together hold nothing; an empty later
        // page leaves earlier results in place.
        if (mResultLists.isEmpty()) {
            addBottom();
        }
    }

    private void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            return;
        }
        // these rows never carry a subscription mark, so no promote/demote callback is needed
        mAdapter = new YjSearchAdapter(mContext, mResultLists, mCb, null);
        mList.setAdapter(mAdapter);
        mList.setOnPullUpLoadMoreListener(new PulmListView.OnPullUpLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pull-up is ignored while a load runs or before anything was found, so no page is
                // skipped and an empty search is not paged.
                if (!mRunning && !mResultLists.isEmpty()) {
                    page++;
                    load();
                }
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the results, such as a footer row, open nothing.
                if (position < mResultLists.size()) {
                    mCb.onOpenUrl(mResultLists.get(position).getUrl());
                }
            }
        });
    }

    /** level 0 is the night look, 2 the white and 1 the grey day look. */
    public void setBg(int level) {
        setBackgroundColor(level == 0 ? Color.parseColor("#202327") : level == 2 ? Color.WHITE : Color.parseColor("#f5f5f5"));
    }

    @Override
    public void recovery(String wds, SaveYjSearchBean.SaveYjSearchBeanItem item) {
        mWd1 = wds;
        mWd1_encode = Uri.encode(wds);
        page = item.getPage();
        mResultLists = item.getResultLists();
        // Dropping the adapter makes notifyData bind a new one to the restored list, instead of
        // notifying an adapter that still holds the old list.
        mAdapter = null;
        notifyData();
        mList.setSelection(item.getPosition());
    }

    @Override
    public void destory() {
        // Only sets the flag; answers still arriving are then discarded by onResults.
        destoryed = true;
    }
}
