/*
 * Holds two volatile version strings, each null until set.
 */
package com.alipay.mobile.common.logging.api;

/**
 * Stand-in for mPaaS's LogContext: the versions that logs are tagged with.
 */
public class LogContext {
    private volatile String bundleVersion;
    private volatile String birdNestVersion;

    public String getBundleVersion() {
        return bundleVersion;
    }

    public void setBundleVersion(String bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public String getBirdNestVersion() {
        return birdNestVersion;
    }

    public void setBirdNestVersion(String birdNestVersion) {
        this.birdNestVersion = birdNestVersion;
    }
}
