/*
 * Holds one read-only row: the constructor fixes id, url, type and date, and only url, type and
 * date can be read back, since id has no getter.
 */
package com.example.moduledatabase.sql.model;

/**
 * One row of the "greatblock" table.
 */
public class GreatBlockBean {
    private int id;
    private String url;
    private int type;
    private String date;

    public GreatBlockBean(int id, String url, int type, String date) {
        this.id = id;
        this.url = url;
        this.type = type;
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
