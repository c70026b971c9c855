package com.alipay.android.phone.scancode.export.adapter;

import android.content.Context;

/**
 * Stand-in for mPaaS's MPScanCallbackAdapter: told what a scan read.
 */
public class MPScanCallbackAdapter {

    /**
     * context is the scan page. Return true when the result was taken care of (closing the page
     * included); false makes the page close itself.
     */
    public boolean onScanFinish(Context context, MPScanResult result, MPScanStarter starter) {
        return false;
    }
}
