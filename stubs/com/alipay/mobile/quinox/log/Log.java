package com.alipay.mobile.quinox.log;

/**
 * Stand-in for mPaaS Quinox's Log; writes to android.util.Log.
 */
public final class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
