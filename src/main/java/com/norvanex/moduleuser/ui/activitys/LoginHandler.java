/*
 * Main-thread handler that completes a successful QQ login or bind for LoginActivity. Message 1
 * saves the open id and avatar URL to prefs, refreshes the profile view and sets the activity
 * result; other message codes are ignored.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.modulebase.globalvariable.AppConstants;

class LoginHandler extends Handler {
    final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            SharedPrefs.putString("openid", LoginActivity.openId);
            SharedPrefs.putString("openimg", activity.headImageUrl);
            activity.showUserInfo();
            activity.setResult(AppConstants.DEFAULT_VALUE);
        }
    }
}
