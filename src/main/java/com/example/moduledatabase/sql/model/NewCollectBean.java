/*
 * Holds one read-only row pairing a CardEntity with its data string; the id is set by the
 * constructor but has no getter.
 */
package com.example.moduledatabase.sql.model;

/**
 * One row of the "newcollect" table.
 */
public class NewCollectBean {
    private int id;
    private CardEntity extra;
    private String data;

    public NewCollectBean(int id, CardEntity extra, String data) {
        this.id = id;
        this.extra = extra;
        this.data = data;
    }

    public CardEntity getExtra() {
        return extra;
    }

    public String getData() {
        return data;
    }
}
