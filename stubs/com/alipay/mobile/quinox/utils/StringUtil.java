package com.alipay.mobile.quinox.utils;

/**
 * Stand-in for mPaaS Quinox's StringUtil.
 */
public final class StringUtil {

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
