/*
 * Puts one line of text on each home-screen widget and makes tapping it open VipActivity with that
 * text in a "from" extra. onUpdate calls updateWidget once per widget id. When the stored flag is
 * on (it defaults to on), loadQuote fetches a quote on an OkHttp background thread, and its
 * callback builds and pushes the views. When the flag is off, updateWidget shows the last saved
 * text straight away. Both paths read the text size from "WEDGETSIZE" (24 sp by default) and save
 * the shown text under YIYAN_CHECK_STRING_KEY, so the stored-text path shows the last fetched
 * quote.
 */
package com.norvanex.modulecommon.wedges;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulecommon.R;
import com.norvanex.modulecommon.activitys.VipActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class NewAppWidget extends AppWidgetProvider {
    /**
     * Written only on the stored-text path; the network callback uses its own local of the same
     * name, so this field is not touched from the background thread.
     */
    private static CharSequence widgetText;
    /**
     * Shared by every widget id and rebuilt on each update; the network callback builds its own
     * instance for the widget id it serves.
     */
    private static RemoteViews remoteViews;

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // SharedPrefs is initialised with this context before the flag and string reads below.
        SharedPrefs.init(context);
        // Construct the RemoteViews object
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        // On the fetch path, the views built above are never pushed for this id; only the
        // callback's own instance reaches the widget, and nothing is pushed if the fetch fails.
        if (SharedPrefs.getBoolean(AppConstants.YIYAN_CHECK_KEY, true)) {
            loadQuote(context, appWidgetManager, appWidgetId);
        } else {
            // With nothing saved, the default "一言" is shown, and the put below then saves it.
            widgetText = SharedPrefs.getString(AppConstants.YIYAN_CHECK_STRING_KEY, "一言");
            remoteViews.setTextViewText(R.id.appwidget_text, widgetText);
            remoteViews.setTextViewTextSize(R.id.appwidget_text,
                    TypedValue.COMPLEX_UNIT_SP, SharedPrefs.getInt("WEDGETSIZE", 24));
            Intent intent1 = new Intent(context, VipActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extra is the prefix followed directly by the text, e.g. "一言" gives
            // "from_appwidget_search_input一言".
            intent1.putExtra("from", "from_appwidget_search_input" + widgetText.toString());
            SharedPrefs.putString(AppConstants.YIYAN_CHECK_STRING_KEY, widgetText.toString());
            //跳转搜索
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Intents that differ only in extras match the same PendingIntent: FLAG_UPDATE_CURRENT
            // gives it the text shown now.
            remoteViews.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent);
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id triggers its own updateWidget, so with fetching on, every widget sends a
            // separate request and may show a different quote.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }


    private void loadQuote(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPrefs.init(context);
        // A new client is built for each fetch and not kept between updates.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://v1.hitokoto.cn/")
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once, and the callback runs later on an OkHttp thread; onFailure is
        // empty, so a network error leaves the widget unchanged.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // A substring check skips parsing when the body is empty or has no "hitokoto" text
                // anywhere; the method then returns without an update.
                if (TextUtils.isEmpty(result) || !result.contains("hitokoto")) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws if the key is missing, and the catch below handles it, so
                    // no update is sent.
                    CharSequence widgetText = jsonObject.getString("hitokoto");
                    // A fresh RemoteViews is built here rather than the static one, because later
                    // updates may replace the static instance while this request is pending.
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
                    remoteViews.setTextViewText(
                            R.id.appwidget_text, widgetText);
                    remoteViews.setTextViewTextSize(R.id.appwidget_text, TypedValue.COMPLEX_UNIT_SP,
                            SharedPrefs.getInt("WEDGETSIZE", 24));
                    Intent intent = new Intent(context, VipActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from", "from_appwidget_search_input" + widgetText.toString());
                    // Saving the fetched quote lets the stored-text path show it if the flag is
                    // switched off later.
                    SharedPrefs.putString(AppConstants.YIYAN_CHECK_STRING_KEY, widgetText.toString());
                    //跳转搜索
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId,
                            intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    // The PendingIntent above uses appWidgetId as its request code, so each widget
                    // keeps its own intent and extra. The stored-text path uses 0, which every
                    // widget id shares, so FLAG_UPDATE_CURRENT gives all of them the extra set
                    // last.
                    remoteViews.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent);
                    // Instruct the widget manager to update the widget
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                } catch (Exception e) {
                    // Parse and update errors are only logged, and the widget keeps its previous
                    // content.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

}
