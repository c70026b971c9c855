package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ open SDK's entry point (com.tencent.tauth.Tencent), which is not served.
 * It keeps the session (openid, token, expiry) like the SDK; signing in needs the QQ app and
 * Tencent's server, which are not part of this build, so login reports an error to the listener.
 */
public class Tencent {
    /** Request codes of the SDK's login and API activities. */
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_API = 10102;
    private static final int ERROR_UNAVAILABLE = -6;

    private static boolean permissionGranted;
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The user's consent to the SDK's privacy terms; the SDK refuses to work without it. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Reports to the listener at once that QQ sign-in is not available; returns the error code. */
    public int login(Activity activity, String scope, IUiListener listener) {
        String detail = permissionGranted ? "QQ sign-in service is not available"
                : "QQ SDK permission not granted";
        listener.onError(new UiError(ERROR_UNAVAILABLE, "not available", detail));
        return ERROR_UNAVAILABLE;
    }

    /**
     * Hands a login or API activity result to the listener: a cancelled one as onCancel, any other
     * as an error, since no SDK activity runs here. Returns whether the request code was the SDK's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_API) {
            return false;
        }
        if (listener != null) {
            if (resultCode == Activity.RESULT_CANCELED) {
                listener.onCancel();
            } else {
                listener.onError(new UiError(ERROR_UNAVAILABLE, "not available", "no QQ result data"));
            }
        }
        return true;
    }
}
