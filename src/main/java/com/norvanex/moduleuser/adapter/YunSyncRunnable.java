/*
 * Applies a successful upload reply on the UI thread. It dismisses the loading dialog, toasts the
 * reply's "detail" text, stores "yunid" on the bookmark and rebinds, then posts
 * YunBookmarkSyncEvent and asks the listener to refresh.
 */
package com.norvanex.moduleuser.adapter;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulefunc.events.YunBookmarkSyncEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class YunSyncRunnable implements Runnable {
    final YunSyncCallback callback;
    final JSONObject jsonObject;

    YunSyncRunnable(YunSyncCallback callback, JSONObject jsonObject) {
        this.callback = callback;
        this.jsonObject = jsonObject;
    }

    @Override
    public void run() {
        TipDialog.dismiss();
        ToastUtils.show(callback.adapter.activity, jsonObject.optString("detail"));
        // optInt returns 0 when "yunid" is missing or not a number; the row then stores "0", which
        // is non-empty and shows as synced.
        int yunid = jsonObject.optInt("yunid");
        callback.adapter.bookmarks.get(callback.position).setYunId(yunid + "");
        callback.adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new YunBookmarkSyncEvent(yunid, callback.url, callback.adapter.bookmarks.get(callback.position).getTitle()));
        callback.adapter.listener.onRefresh();
    }
}
