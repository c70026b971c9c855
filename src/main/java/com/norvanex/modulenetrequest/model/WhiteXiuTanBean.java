package com.norvanex.modulenetrequest.model;

/**
 * A sniffing whitelist entry from the server (Gson bean). type "0" entries are kept as a
 * list, the hosts of all others are joined into the sniff whitelist.
 */
public class WhiteXiuTanBean {

    private String host;
    private String type;

    public String getHost() {
        return host;
    }

    public String getType() {
        return type;
    }
}
