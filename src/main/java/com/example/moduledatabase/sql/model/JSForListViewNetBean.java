package com.example.moduledatabase.sql.model;

/**
 * A user script as a list row; md5 identifies the stored script.
 */
public class JSForListViewNetBean {
    private String md5;
    private String position;

    public JSForListViewNetBean(String md5, String position) {
        this.md5 = md5;
        this.position = position;
    }

    public String getMd5() {
        return md5;
    }

    /** When the script runs, as text: 0 before, 1 in, otherwise at the end of the page load. */
    public String getPosition() {
        return position;
    }
}
