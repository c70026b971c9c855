package com.alipay.android.phone.scancode.export.adapter;

import android.app.Activity;
import android.content.Intent;

import com.alipay.android.phone.scancode.export.ScanRequest;

/**
 * Stand-in for mPaaS's MPScan, the code scanner. A scanner is a device: here its camera sees the
 * text last handed to {@link #setCodeInView} (by the program's start or a test), and a scan reads
 * that text, or nothing if none was handed over.
 */
public final class MPScan {
    static volatile String codeInView;
    static MPScanCallbackAdapter pendingCallback;

    /** Puts a code with this text in front of the camera; null takes it away. */
    public static void setCodeInView(String text) {
        codeInView = text;
    }

    /** Opens the full-screen scan page; the callback hears what it read. */
    public static void startMPaasScanFullScreenActivity(Activity activity, ScanRequest request, MPScanCallbackAdapter callback) {
        pendingCallback = callback;
        activity.startActivity(new Intent(activity, MPScanActivity.class));
    }
}
