package com.example.moduledatabase.sql.model;

/**
 * Title and URL of one bookmark row.
 */
public class BookmarkItem {
    private String title;
    private String url;

    public BookmarkItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }
}
