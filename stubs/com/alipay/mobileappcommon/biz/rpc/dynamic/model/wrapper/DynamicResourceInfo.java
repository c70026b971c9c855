package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

import java.util.List;

/**
 * Stand-in for mPaaS's DynamicResourceInfo: the server's answer about one kind of dynamic
 * resource.
 */
public class DynamicResourceInfo {
    public boolean success;
    public DynamicResourceBizType bizType;
    public String version;
    public boolean rollback;
    public List<DynamicResourceItem> item;
}
