package com.norvanex.moduleuser.ui.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvanex.modulebase.file.DialogUtils;

import java.net.URLDecoder;

/**
 * Shares a page through the system share sheet. The extras title, webtitle and url arrive
 * URL-encoded (ActivityLauncher.shareContent); the text sent is the page title and its address.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = decode("title");
        String webTitle = decode("webtitle");
        String url = decode("url");
        DialogUtils.shareText(this, title, TextUtils.isEmpty(webTitle) ? url : webTitle + "\n" + url);
        finish();
    }

    private String decode(String key) {
        String value = getIntent().getStringExtra(key);
        try {
            return value == null ? "" : URLDecoder.decode(value, "utf-8");
        } catch (Exception e) {
            return value;
        }
    }
}
