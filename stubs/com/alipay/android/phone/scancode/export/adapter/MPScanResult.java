package com.alipay.android.phone.scancode.export.adapter;

/**
 * Stand-in for mPaaS's MPScanResult: what a scan read.
 */
public class MPScanResult {
    private final String text;

    MPScanResult(String text) {
        this.text = text;
    }

    /** The decoded text, or null when no code was read. */
    public String getText() {
        return text;
    }
}
