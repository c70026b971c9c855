/*
 * Uploads an image through SearchEngineClient while a wait dialog shows. On success it hands the
 * caller an address built by prefixing the returned picture URL; on an empty result it shows an
 * upload-failed message instead. One shared instance holds the activity and callback, so
 * withActivity must run before uploadImage, and a later call replaces both for any upload still
 * pending.
 */
package com.norvanex.modulefunc.search;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.prefs.SettingsStore;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulecommon.SearchEngineClient;
import com.norvanex.modulefunc.R;

public class ImageUploader {
    private AppCompatActivity activity;
    private UploadCallback uploadCallback;

    public interface UploadCallback {
        void onUploaded(String url);
    }

    private static ImageUploader instance;

    public static ImageUploader getInstance() {
        if (instance == null) {
            instance = new ImageUploader();
        }
        return instance;
    }

    // 设置 Activity 上下文
    public ImageUploader withActivity(AppCompatActivity act) {
        // Initializes SettingsStore with this activity before uploadImage reads from it.
        SettingsStore.init(act);
        this.activity = act;
        return this;
    }

    // 核心上传逻辑
    public ImageUploader uploadImage(String imgUrl, UploadCallback callback) {
        // Stores the callback on the shared instance for upload's result handler to use; a second
        // call before the result arrives replaces it.
        WaitDialog.show(activity, "上传中");
        this.uploadCallback = callback;
        String cookie = SettingsStore.getString("bcookie",
                "YOUR_BCOOKIE_HERE");
        upload(cookie, imgUrl);
        return this;
    }

    public void upload(String bcookie, String imgUrl) {
        //采用360
        SearchEngineClient.getInstance().uploadFile(imgUrl, new SearchEngineClient.StringCallback() {
            @Override
            public void onString(String picUrl) {
                TipDialog.dismiss();
                // Null and empty results both count as failure, and the callback is not called in
                // that case.
                if (TextUtils.isEmpty(picUrl)) {
                    //展示提示上传失败
                    MessageDialog.show(activity, activity.getResources().getString(R.string.tip), activity.getResources().getString(R.string.upload_fail));
                } else {
                    String url = "https://st.so.com/stu?imgurl=" + picUrl;
                    uploadCallback.onUploaded(url);
                }
            }
        });
    }
}
