package com.alipay.android.phone.scancode.export.adapter;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for mPaaS's full-screen scan page: reads the code in front of the camera (see
 * {@link MPScan#setCodeInView}) and hands the result to the callback of the scan that opened it.
 */
public class MPScanActivity extends Activity implements MPScanStarter {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MPScanCallbackAdapter callback = MPScan.pendingCallback;
        MPScan.pendingCallback = null;
        if (callback == null || !callback.onScanFinish(this, new MPScanResult(MPScan.codeInView), this)) {
            finish();
        }
    }
}
