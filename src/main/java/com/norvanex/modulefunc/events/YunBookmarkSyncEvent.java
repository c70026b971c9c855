package com.norvanex.modulefunc.events;

import com.example.moduledatabase.sql.model.CollectDetailBean;

/**
 * A local bookmark was uploaded to the cloud under yunId; the cloud list adds it as saved.
 */
public class YunBookmarkSyncEvent {

    private final int yunId;
    private final CollectDetailBean detail;
    private final String title;

    public YunBookmarkSyncEvent(int yunId, CollectDetailBean detail, String title) {
        this.yunId = yunId;
        this.detail = detail;
        this.title = title;
    }

    public int getYunId() {
        return yunId;
    }

    public CollectDetailBean getDetail() {
        return detail;
    }

    public String getTitle() {
        return title;
    }
}
