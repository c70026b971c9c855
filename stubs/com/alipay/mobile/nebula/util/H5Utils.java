package com.alipay.mobile.nebula.util;

/**
 * Stand-in for mPaaS Nebula's H5Utils. The container here runs in the app's own process and has
 * no providers registered, so callers take their built-in paths.
 */
public final class H5Utils {

    /** The provider registered under that interface name; none are. */
    public static Object getProvider(String name) {
        return null;
    }

    /** Whether this is a tiny-app process; the app runs none. */
    public static boolean isInTinyProcess() {
        return false;
    }
}
