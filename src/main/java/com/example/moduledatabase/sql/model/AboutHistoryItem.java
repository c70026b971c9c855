package com.example.moduledatabase.sql.model;

/**
 * One row of the "historys" table offered as a suggestion for the current site.
 */
public class AboutHistoryItem {
    private long id;
    private String title;
    private String url;
    private String date;

    public AboutHistoryItem(long id, String title, String url, String date) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
