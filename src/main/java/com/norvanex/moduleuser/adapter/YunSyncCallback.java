/*
 * Handles the server's reply to a bookmark upload started by BookmarkAdapter.onClick, on OkHttp's
 * callback thread. A network error, an empty body, a body containing "fail", or text that is not
 * JSON all send message 5 to the adapter's handler. A parsed object goes to YunSyncRunnable on the
 * activity's UI thread.
 */
package com.norvanex.moduleuser.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.CollectDetailBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries the adapter, the row position and the uploaded detail object from the click to the UI
 * update.
 */
class YunSyncCallback implements Callback {
    final BookmarkAdapter adapter;
    final int position;
    final CollectDetailBean url;

    YunSyncCallback(BookmarkAdapter adapter, int position, CollectDetailBean url) {
        this.adapter = adapter;
        this.position = position;
        this.url = url;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        adapter.messageHandler.sendEmptyMessage(5);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so it is kept in a local for both the check and the
        // parse.
        String application = response.body().string();

        if (TextUtils.isEmpty(application) || application.contains("fail")) {
            adapter.messageHandler.sendEmptyMessage(5);
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject(application);
            ((Activity) adapter.activity).runOnUiThread(new YunSyncRunnable(this, jsonObject));

        } catch (JSONException e) {
            // A body that is not JSON is logged and reported as a failed upload.
            e.printStackTrace();
            adapter.messageHandler.sendEmptyMessage(5);
        }
    }
}
