package com.example.moduledatabase.sql.model;

/**
 * A key and its value, stored as a JSON list for a script's saved values.
 */
public class TwoStringBean {
    private String key;
    private String value;

    public TwoStringBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
