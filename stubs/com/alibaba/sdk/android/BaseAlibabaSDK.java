package com.alibaba.sdk.android;

import android.app.Activity;

import com.alibaba.sdk.android.callback.InitResultCallback;

/**
 * Stand-in for the Alibaba Baichuan SDK entry point. The shopping-app link service is an outside
 * service that is not part of this build: initialisation always reports failure through the
 * callback, isInitSucceed() stays false and no service is handed out.
 */
public final class BaseAlibabaSDK {
    /** Code passed to onFailure: the SDK is not available in this build. */
    private static final int NOT_AVAILABLE = -1;

    private BaseAlibabaSDK() {
    }

    public static boolean isInitSucceed() {
        return false;
    }

    public static void asyncInit(Activity activity, InitResultCallback callback) {
        callback.onFailure(NOT_AVAILABLE, "Alibaba SDK not available");
    }

    public static <T> T getService(Class<T> type) {
        return null;
    }
}
