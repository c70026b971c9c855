package com.alibaba.sdk.android;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the Alibaba Baichuan SDK's link service, which opens a Taobao URI in the shopping
 * app. BaseAlibabaSDK.getService never hands one out in this build.
 */
public interface AppLinkService {
    void jumpTBURI(Activity activity, String uri, Map<String, String> params);
}
