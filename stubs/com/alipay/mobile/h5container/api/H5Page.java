package com.alipay.mobile.h5container.api;

/**
 * Stand-in for mPaaS's H5Page, a page of the H5 container. Callers only hold the type.
 */
public interface H5Page {
}
