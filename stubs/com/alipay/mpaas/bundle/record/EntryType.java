package com.alipay.mpaas.bundle.record;

/**
 * Stand-in for mPaaS's EntryType: what an entry of a bundle archive holds.
 */
public enum EntryType {
    FILE,
    DIRECTORY,
    ZIP,
    SEVEN_Z
}
