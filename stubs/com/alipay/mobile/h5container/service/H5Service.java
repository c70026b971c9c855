package com.alipay.mobile.h5container.service;

import com.alipay.mobile.h5container.api.H5UcReadyCallBack;

/**
 * Stand-in for mPaaS's H5Service, the H5 container that provides the UC core. The stand-in UC core
 * (com.uc.webview.export.WebView on Android's WebView) needs no download or setup, so it is ready
 * at once.
 */
public class H5Service {

    /** Tells the callback, before returning, that the UC core is ready; returns true. */
    public boolean ucIsReady(H5UcReadyCallBack callBack) {
        callBack.usIsReady(true);
        return true;
    }
}
