package com.example.moduledatabase.sql.model;

/**
 * An ad-block rule from the "adblockv2" table. type is 0 for a page element (DOM) rule, 1 for a
 * URL rule and 2 for a host rule; md5 is the hash of the rule text and keeps rules unique.
 */
public class AdBlockBean {
    private int id;
    private String rule;
    private int type;
    private String host;
    private String extre;
    private String date;
    private String md5;

    public AdBlockBean(int id, String rule, int type, String host, String extre, String date, String md5) {
        this.id = id;
        this.rule = rule;
        this.type = type;
        this.host = host;
        this.extre = extre;
        this.date = date;
        this.md5 = md5;
    }

    public int getId() {
        return id;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    /**
     * The rule text is what lists show as the rule's name.
     */
    public String getName() {
        return rule;
    }

    public int getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public String getExtre() {
        return extre;
    }

    public String getDate() {
        return date;
    }

    public String getMd5() {
        return md5;
    }
}
