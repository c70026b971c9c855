package com.uc.webview.export.business.setup;

import android.util.Log;

import com.uc.webview.export.internal.setup.SetupError;

/**
 * Stand-in for the UC web SDK's core setup task. The stand-in core (Android's WebView) needs no
 * setup, so a task only logs what its SetupErrorCallback hands it.
 */
public class SetupTask {
    final Reporter reporter = new Reporter();

    static String getTag() {
        return "SetupTask";
    }

    void onSetupFailed(SetupError error) {
        Log.w(getTag(), "setup failed", error);
    }

    /** Reports setup error codes to the log. */
    static final class Reporter {
        void report(int code) {
            Log.w(getTag(), "error code " + code);
        }
    }
}
