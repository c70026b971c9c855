package com.example.moduledatabase.sql.model;

/**
 * A bookmark folder from the "collect_type" table; data is the creation time in milliseconds.
 */
public class CollectTypeBean {
    private int id;
    private String name;
    private String extra;
    private String data;

    public CollectTypeBean(int id, String name, String extra, String data) {
        this.id = id;
        this.name = name;
        this.extra = extra;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    /** The folder id, as bookmarks refer to it in CollectDetailBean.type. */
    public int getType() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }

    public String getData() {
        return data;
    }
}
