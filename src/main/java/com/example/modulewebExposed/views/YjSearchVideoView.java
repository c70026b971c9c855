package com.example.modulewebExposed.views;

import android.content.Context;

import androidx.annotation.NonNull;

import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.jsbridge.SearchEngine;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;

/**
 * The video tab: short-video results of the public video search.
 */
public class YjSearchVideoView extends YjSearchListView {

    public YjSearchVideoView(@NonNull Context context, YjSearchAdapter.ItemActionCallback cb) {
        super(context, cb, SaveYjSearchBean.TYPE.VIDEO);
    }

    @Override
    void request(int page, SearchEngine.SearchResultCallback callback) {
        // the video search counts its pages from 1
        SearchEngine.getInstance().searchBaiduVideo(mWd1, String.valueOf(page + 1), callback);
    }
}
