/*
 * Sends a media link to a target the user picks or has saved as the default. shareM3u8 asks
 * HttpClient for a playable URL. It then either shows a picker dialog or, when PROJECTION_DEFAULT
 * holds a saved choice, goes straight to dispatchShareItem. dispatchShareItem maps each position
 * code to an action: 0 is DLNA casting through ProjectionHelper, 1 is openIntentUrl, which asks a
 * server for an app link and opens it, 2 is shareToDevice, which submits the URL to the TV player
 * service under the user's login key, 3 opens the club "dlan.html" page through a
 * HomeActivityEvent, and 4 opens settings. The OkHttp callbacks run off the UI thread, so dialogs
 * and launches go through runOnUiThread, and network or parse failures end in showOpenFailed.
 */
package com.norvanex.modulecomom;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.user.LoginUserStore;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.ShareDialog;
import com.kongzue.dialog.v3.ShareDialog.Item;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulenetrequest.net.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import per.goweii.anylayer.AnyLayer;

public class ShareHelper {


    /**
     * Posts the URL as "key" to dlanSdkUrl, with 5-second connect and read timeouts. A usable
     * reply is JSON whose "msg" object has "status" 0 and a "result" link, and that link is then
     * opened with ACTION_VIEW.
     */
    public void openIntentUrl(AppCompatActivity mContext, String url) {
        // The wait dialog is closed with TipDialog.dismiss in both callbacks, before any result
        // toast.
        WaitDialog.show(mContext, "loading..");
        RequestBody requestBody = new FormBody.Builder()
                .add("key", url)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.dlanSdkUrl())
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A timeout or connection error closes the dialog and shows the failure toast.
                mContext.runOnUiThread(TipDialog::dismiss);
                showOpenFailed(mContext);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                });
                // A body that is empty or has no "status" text is treated as a failure, and the
                // response is closed before the early return.
                if (TextUtils.isEmpty(result) || !result.contains("status")) {
                    showOpenFailed(mContext);
                    response.close();
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result);
                    // "status" is read from the nested "msg" object, not the top level; if either
                    // key is missing, the exception is caught below and shown as a failure.
                    jo = jo.getJSONObject("msg");
                    int code = jo.getInt("status");

                    // Any non-zero status shows the failure toast and opens nothing.
                    if (code == 0) {
                        String url = jo.getString("result");
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = null;
                                String intentUrl = null;
                                try {
                                    // Replace the "intent" scheme with the scheme given in the URL
                                    if (url.contains("scheme=") && url.contains(";package")
                                            && url.lastIndexOf(";package") > url.lastIndexOf("scheme=") + 7) {
                                        String poke = url.substring(url.lastIndexOf("scheme=") + 7, url.lastIndexOf(";package"));
                                        intentUrl = url.replace("intent", poke);

                                    }

                                } catch (Exception e) {

                                }
                                try {
                                    // Falls back to the link as received when no scheme could be
                                    // taken from it.
                                    if (TextUtils.isEmpty(intentUrl)) {
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    } else {
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
                                    }

                                    // If no installed activity handles the link, the method
                                    // returns without starting anything or showing a toast.
                                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                                        mContext.startActivity(intent);
                                    } else {
                                        return;
                                    }
                                } catch (Exception e) {

                                }
                            }

                        });
                    } else {
                        showOpenFailed(mContext);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showOpenFailed(mContext);
                }
                // Closed after parsing on every path that did not already return early.
                response.close();
            }
        });
    }

    public void shareM3u8(AppCompatActivity mContext, String m3u8Url, String title, String content) {
        // The lambda receives the URL produced for the m3u8 and either shows the picker or
        // dispatches the saved choice.
        HttpClient.getInstance().postM3u8(m3u8Url, content, result -> {
            // -1 means no default has been saved, so the picker is shown; any other value is a
            // position code that goes straight to dispatchShareItem.
            int cho = SharedPrefs.getInt(SharedPrefs.PROJECTION_DEFAULT, -1);
            if (cho == -1) {
                showShareDialog(mContext, result, title);
            } else {
                if (result.contains("127.0.0.1")) {
                    result = result.replace("127.0.0.1", AppUtils.getWifiIpAddress(mContext));
                }
                dispatchShareItem(cho, result, title, mContext);
            }
        });
    }


    private void showShareDialog(AppCompatActivity mContext, String durl, String title) {
        if (durl.contains("127.0.0.1")) {
            durl = durl.replace("127.0.0.1", AppUtils.getWifiIpAddress(mContext));
        }
        // Each Item's first argument is the position code that dispatchShareItem switches on, and
        // it is separate from list order; items are listed as codes 1, 0 (when shown), 2, 3, 4.
        ArrayList<Item> items = new ArrayList<>();
        Item item3 = new Item(1, mContext, R.drawable.touping_wx,
                mContext.getString(R.string.touping1));
        items.add(item3);
        // When the TV item is hidden, the list indexes shift by one, so the click handler reads
        // the code from the item instead of using the index.
        if (!DeviceUtils.hideTvProjection(mContext)) {
            Item item2 = new Item(0, mContext, R.drawable.vip_tv,
                    mContext.getString(R.string.touping2));
            items.add(item2);
        }
        Item item4 = new Item(2, mContext, R.mipmap.icon_app,
                mContext.getString(R.string.touping3));
        items.add(item4);
        Item item5 = new Item(3, mContext, R.drawable.touping_jc,
                mContext.getString(R.string.touping4));
        items.add(item5);
        Item item6 = new Item(4, mContext, R.drawable.left_menu_settle,
                mContext.getString(R.string.setlle_default));
        items.add(item6);

        // A final copy is needed because durl is reassigned above, and the anonymous listener can
        // capture only effectively final locals.
        String finalDurl = durl;
        ShareDialog.show(mContext, items, new ShareDialog.OnItemClickListener() {
            @Override
            public boolean onClick(ShareDialog shareDialog, int index, Item item) {
                Item oItem = items.get(index);
                int pos = oItem.getPos();
                dispatchShareItem(pos, finalDurl, title, mContext);
                return false;
            }
        }).setTitle(R.string.dlan);
    }


    private void dispatchShareItem(int pos, String finalDurl, String title, AppCompatActivity mContext) {
        // Codes match the Items in showShareDialog; a code with no case does nothing.
        switch (pos) {

            // Code 3 asks the home screen to open the club "dlan.html" page, then finishes the
            // current activity if its simple class name contains "MainActivity".
            case 3:
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL,
                        ApiUrls.clubUrl() + "dlan.html"));
                if (mContext.getClass().getSimpleName().contains("MainActivity")) {
                    mContext.finish();
                }
                break;
            case 2:
                //独立app
                shareToDevice(mContext, finalDurl);
                break;
            case 4:
                ActivityLauncher.openSettle(mContext);
                break;
            // Code 1 shows a loading toast, then hands the link to openIntentUrl.
            case 1:
                AnyLayer.toast().message(mContext.getString(R.string.wxload)).textColorInt(Color.WHITE).backgroundColorRes(R.color.colorAccent_b).gravity(Gravity.CENTER)
                        .show();
                openIntentUrl(mContext, finalDurl);
                break;
            case 0:
                new ProjectionHelper().project(finalDurl, title, mContext);
                break;
        }
    }


    public void shareToDevice(AppCompatActivity mContext, String durl) {
        // The install prompt is shown while SHOW_INSTALL_APP_TIP is unset or true. OK clears the
        // flag and submits the URL. Cancel opens the "dlan.html" page without submitting and
        // leaves the flag set, so the prompt appears again next time.
        if (SharedPrefs.getBoolean(AppConstants.SHOW_INSTALL_APP_TIP, true)) {
            MessageDialog.show(mContext, mContext.getResources().getString(R.string.tip), mContext.getString(R.string.doyou_install_app))
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            SharedPrefs.putBoolean(AppConstants.SHOW_INSTALL_APP_TIP, false);
                            submitUrl(mContext, durl);
                            return false;
                        }
                    }).setOkButton(mContext.getString(R.string.push)).setCancelButton(mContext.getString(R.string.godown))
                    .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL,
                                    ApiUrls.clubUrl() + "dlan.html"));
                            return false;
                        }
                    });
        } else {
            submitUrl(mContext, durl);
        }
    }

    private void submitUrl(final AppCompatActivity mContext, final String durl) {
        // A logged-in user with a non-empty mkey is required; otherwise a DIRECTLOGIN event is
        // posted and no request is sent.
        UserMsgBean userMsgBean = LoginUserStore.loadLoginUser();
        if (userMsgBean == null || TextUtils.isEmpty(userMsgBean.getMkey())) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIRECTLOGIN));
            return;
        }
        String key = userMsgBean.getMkey();
        // The form carries the user's key and the URL to play, posted to tvPlayerSetUrl with the
        // same 5-second timeouts as openIntentUrl.
        RequestBody requestBody = new FormBody.Builder()
                .add("key", key)
                .add("url", durl)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.tvPlayerSetUrl())
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors show the failure toast through showOpenFailed, which moves to the
                // UI thread itself.
                showOpenFailed(mContext);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    // "success" is checked first, so a body containing both markers counts as
                    // success. Success shows the delivering dialog and dismisses it after 1000 ms.
                    // "chongfu" shows the repeat-delivery message, and any other body shows
                    // nothing.
                    if (result.contains("success")) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitDialog.show(mContext, mContext.getString(R.string.indelver));
                                TipDialog.dismiss(1000);
                            }
                        });
                    } else if (result.contains("chongfu")) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog.show(mContext, mContext.getString(R.string.tip), mContext.getString(R.string.delever_repeat));
                            }
                        });
                    }
                }
                response.close();
            }
        });
    }

    /** Shows the red "打开失败" notice on the UI thread. */
    private void showOpenFailed(AppCompatActivity mContext) {
        // Posting to the UI thread lets the OkHttp callback threads call this directly.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnyLayer.toast().message("打开失败")
                        .textColorInt(Color.WHITE).backgroundColorRes(R.color.red).gravity(Gravity.CENTER)
                        .show();
            }
        });
    }
}
