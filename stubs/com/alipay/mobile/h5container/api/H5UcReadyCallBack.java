package com.alipay.mobile.h5container.api;

/**
 * Stand-in for mPaaS's H5UcReadyCallBack: told whether the UC core is ready for use.
 */
public interface H5UcReadyCallBack {
    void usIsReady(boolean ready);
}
