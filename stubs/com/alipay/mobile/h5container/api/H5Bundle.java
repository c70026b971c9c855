package com.alipay.mobile.h5container.api;

import android.os.Bundle;

/**
 * Stand-in for mPaaS's H5Bundle: the start parameters of an H5 page.
 */
public class H5Bundle {
    private Bundle params;

    public void setParams(Bundle params) {
        this.params = params;
    }
}
