package com.alipay.mpaas.bundle.zip;

/**
 * Stand-in for mPaaS's 7z support check: whether 7z entries can be handled.
 */
public interface SevenZipChecker {
    boolean isAvailable();
}
