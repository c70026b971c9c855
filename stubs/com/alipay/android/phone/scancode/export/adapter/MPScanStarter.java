package com.alipay.android.phone.scancode.export.adapter;

/**
 * Stand-in for mPaaS's MPScanStarter: the scan page, as its callback is handed it. Callers only
 * hold the type.
 */
public interface MPScanStarter {
}
