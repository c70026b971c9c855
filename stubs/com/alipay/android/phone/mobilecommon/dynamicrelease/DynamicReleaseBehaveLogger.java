package com.alipay.android.phone.mobilecommon.dynamicrelease;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for mPaaS's DynamicReleaseBehaveLogger: logs each step of a dynamic release to
 * android.util.Log.
 */
public final class DynamicReleaseBehaveLogger {

    public static void writeLog(String bizType, String resId, String resVersion, int resStatus,
                                String behavior, Throwable error, Map<String, String> params) {
        Log.w("DynamicRelease", behavior + " " + bizType + " " + resId + "@" + resVersion
                + " status=" + resStatus + " " + params, error);
    }
}
