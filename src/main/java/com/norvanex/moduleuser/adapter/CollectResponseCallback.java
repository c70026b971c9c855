/*
 * OkHttp callback for the bookmark-add request sent from mSimple2Adapter.onClick. It keeps the
 * adapter, the tapped row's position and the bean that was posted. A network failure, an empty
 * body, a body containing "fail", or JSON that will not parse each send message 5 to the adapter's
 * handler. A parsed object is handed to CollectDetailRunnable on the activity's UI thread.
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

class CollectResponseCallback implements Callback {
    final mSimple2Adapter adapter;
    final int position;
    final CollectDetailBean url;

    CollectResponseCallback(mSimple2Adapter adapter, int position, CollectDetailBean url) {
        this.adapter = adapter;
        this.position = position;
        this.url = url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        adapter.mHandler.sendEmptyMessage(5);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // OkHttp runs onResponse on a worker thread, so every UI effect below goes through
        // mHandler or runOnUiThread; string() consumes the body and may be read only once.
        final String application = response.body().string();
        // A non-failure body must parse as a JSON object. Otherwise the failure dialog is
        // shown.
        if (TextUtils.isEmpty(application) || application.contains("fail")) {
            adapter.mHandler.sendEmptyMessage(5);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(application);
                ((Activity) adapter.context).runOnUiThread(new CollectDetailRunnable(this, jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
                adapter.mHandler.sendEmptyMessage(5);
            }
        }
    }
}
