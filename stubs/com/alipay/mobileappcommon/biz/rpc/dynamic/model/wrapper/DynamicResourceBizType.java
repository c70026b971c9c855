package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

/**
 * Stand-in for mPaaS's DynamicResourceBizType: the kinds of dynamically released resources.
 */
public enum DynamicResourceBizType {
    BUNDLE,
    BIRDNEST,
    HOTPATCH,
    CMD
}
