package com.norvanex.modulenetrequest.model;

/**
 * Start-up settings from the server (Gson bean): configUrl is the address of the parse-site
 * list, suggestData the source of search suggestions.
 */
public class SettleBean {

    private String configUrl;
    private String suggestData;

    public String getConfigUrl() {
        return configUrl;
    }

    public String getSuggestData() {
        return suggestData;
    }
}
