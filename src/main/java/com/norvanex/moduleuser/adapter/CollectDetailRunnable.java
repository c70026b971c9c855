/*
 * Handles a successful bookmark-add response on the UI thread. It dismisses the tip dialog and
 * toasts the server's "detail" text. It then stores the returned yunid on the tapped row, redraws
 * the list and posts a YunBookmarkSyncEvent with that id, the sent bean and the row title. Last,
 * it tells the adapter's AdapterCallback that the sync finished.
 */
package com.norvanex.moduleuser.adapter;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulefunc.events.YunBookmarkSyncEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class CollectDetailRunnable implements Runnable {
    private final CollectResponseCallback callback;
    private final JSONObject jsonObject;

    CollectDetailRunnable(CollectResponseCallback callback, JSONObject jsonObject) {
        this.callback = callback;
        this.jsonObject = jsonObject;
    }

    @Override
    public void run() {
        TipDialog.dismiss();
        ToastUtils.showLongToastText(callback.adapter.context, jsonObject.optString("detail"));
        // optInt gives 0 when "yunid" is missing or not numeric, so the row then stores "0", which
        // is non-empty and makes getView show inYunduanIcon.
        int yunid = jsonObject.optInt("yunid");
        callback.adapter.local_data_list.get(callback.position).setYunId(yunid + "");
        callback.adapter.notifyDataSetChanged();
        YunBookmarkSyncEvent yunBookmarkSyncEvent = new YunBookmarkSyncEvent(yunid, (callback.url), (callback.adapter.local_data_list.get(callback.position).getTitle()));
        EventBus.getDefault().post(yunBookmarkSyncEvent);
        callback.adapter.callBackValue.onSyncFinished();
    }
}
