package com.norvanex.modulenetrequest;

import com.norvanex.modulebase.file.UrlUtils;

/**
 * Request settings derived from ApiUrls.
 */
public class RequestConfig {

    /** Host of the product's site, e.g. "browser.example"; its pages are our own. */
    public static String getDomain() {
        return UrlUtils.getHost(ApiUrls.getBaseUrl());
    }
}
