package com.alipay.mobile.nebula.provider;

/**
 * Stand-in for mPaaS Nebula's H5ConfigProvider: the container's remote configuration.
 */
public interface H5ConfigProvider {
    String getConfig(String key);
}
