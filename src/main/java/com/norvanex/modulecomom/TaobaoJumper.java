/*
 * Opens a URL through the Alibaba SDK's AppLinkService, passing a fixed set of parameters.
 * jumpTaobao checks whether the SDK has already initialised and starts an async init. The init
 * success callback then calls jumpToTaobaoUri. A failed init does nothing.
 */
package com.norvanex.modulecomom;

import android.app.Activity;

import com.alibaba.sdk.android.AppLinkService;
import com.alibaba.sdk.android.BaseAlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;

import java.util.HashMap;

public class TaobaoJumper {

    public void jumpTaobao(Activity activity, String url) {
        // When init has already succeeded, jumpToTaobaoUri runs here; asyncInit below is called
        // whatever this check returns.
        boolean isSuccess = BaseAlibabaSDK.isInitSucceed();
        if (isSuccess) {
            jumpToTaobaoUri(activity, url);
        }

        BaseAlibabaSDK.asyncInit(activity, new InitResultCallback() {
            @Override
            public void onSuccess() {
                jumpToTaobaoUri(activity, url);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void jumpToTaobaoUri(Activity activity, String url) {
        AppLinkService appLinkService = BaseAlibabaSDK.getService(AppLinkService.class);
        // Each jump sends the same three entries: "isv_code", "pid" and "back_url", with the
        // values set below.
        HashMap<String, String> params = new HashMap<>();
        params.put("isv_code", "home");
        params.put("pid", "YOUR_ALIMAMA_PID");
        params.put("back_url", "appopen://app.example");
        appLinkService.jumpTBURI(activity, url, params);
    }
}
