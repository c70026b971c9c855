package com.norvanex.modulebase.beans;

/**
 * A book saved to the reading shelf (Gson bean in the "bookshelf" preference).
 */
public class BookShelf {

    private String name;
    private String url;

    public BookShelf(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
