package com.alibaba.sdk.android.callback;

/**
 * Stand-in for the Alibaba Baichuan SDK's initialisation callback.
 */
public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
