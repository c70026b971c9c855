package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ open SDK's profile request (com.tencent.connect.UserInfo). The profile comes
 * from Tencent's server, which is not part of this build, so the request reports an error.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        String detail = token.isSessionValid() ? "QQ profile service is not available" : "no valid QQ session";
        listener.onError(new UiError(-6, "not available", detail));
    }
}
