package com.example.moduledatabase.sql.model;

/**
 * One entry of the ad whitelist ("adwhite"); url holds the whitelisted host or URL.
 */
public class AdWhiteBean {
    private int id;
    private String url;
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHost() {
        return url;
    }
}
