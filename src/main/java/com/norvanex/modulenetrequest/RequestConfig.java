package com.norvanex.modulenetrequest;

import com.norvanex.modulebase.file.UrlUtils;

/**
 * Request settings derived from ApiUrls.
 */
public class RequestConfig {

    /** Host of the product server, e.g. "api.browser.example"; its pages are our own. */
    public static String getDomain() {
        return UrlUtils.getHost(ApiUrls.getBaseUrl());
    }
}
