package com.alipay.mobile.nebula.util;

import android.util.Log;

/**
 * Stand-in for mPaaS Nebula's H5Log; writes to android.util.Log.
 */
public final class H5Log {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
