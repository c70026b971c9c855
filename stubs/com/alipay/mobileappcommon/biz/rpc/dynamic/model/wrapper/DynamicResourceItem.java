package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for mPaaS's DynamicResourceItem: one resource to apply (resStatus 1) or roll back
 * (resStatus 0), with its file or diff given inline or by URL.
 */
public class DynamicResourceItem {
    public String resId;
    public String resVersion;
    public Integer resStatus;
    public String issueDesc;
    public String fileMD5;
    public String fileContent;
    public String fileUrl;
    public String diffMD5;
    public String diffContent;
    public String diffUrl;

    /** The item's identity, for the behaviour log. */
    public Map<String, String> getLogParams() {
        Map<String, String> params = new HashMap<>();
        params.put("resId", resId);
        params.put("resVersion", resVersion);
        params.put("issueDesc", issueDesc);
        return params;
    }
}
