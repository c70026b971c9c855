package com.alipay.android.phone.scancode.export;

/**
 * Stand-in for mPaaS's ScanRequest: how a scan page should look and behave. Callers use the
 * defaults.
 */
public class ScanRequest {
}
