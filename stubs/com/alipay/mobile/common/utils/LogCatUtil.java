package com.alipay.mobile.common.utils;

import android.util.Log;

/**
 * Stand-in for mPaaS's LogCatUtil; writes to android.util.Log.
 */
public final class LogCatUtil {
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
