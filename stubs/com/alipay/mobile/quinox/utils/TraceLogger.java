package com.alipay.mobile.quinox.utils;

import android.util.Log;

/**
 * Stand-in for mPaaS Quinox's TraceLogger; writes to android.util.Log.
 */
public final class TraceLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
