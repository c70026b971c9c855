package com.norvanex.modulebase.beans;

/**
 * A server ad-block entry (Gson bean: rule is a host or path key, "--host" for a whitelisted
 * host), also used for rows of the domblock table (id, host, name).
 */
public class HostFromNetBean {

    private int id;
    private String host;
    private String name;
    private String rule;

    public void setId(int id) {
        this.id = id;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
