/*
 * Authorization listener for LoginActivity's QQ login. Once the base listener accepts a result, it
 * applies the token and then fetches the QQ profile.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.os.SystemClock;
import android.util.Log;

import org.json.JSONObject;

class QqAuthListener extends LoginActivity.BaseQqListener {

    final LoginActivity activity;

    QqAuthListener(LoginActivity activity) {
        // A qualified super call is needed because BaseQqListener is an inner class of
        // LoginActivity.
        activity.super();
        this.activity = activity;
    }

    @Override
    protected void onAuthSuccess(JSONObject values) {
        Log.e("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
        // The token is applied first because fetchQqUserInfo does nothing unless the session is
        // valid.
        LoginActivity.applyQqToken(values);
        activity.fetchQqUserInfo();
    }
}
