package com.uc.webview.export.internal.utility;

/**
 * Stand-in for the UC web SDK's internal logger; writes to android.util.Log.
 */
public final class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
