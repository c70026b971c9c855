package com.example.moduledatabase.sql.model;

/**
 * Where a bookmark points. Bookmarks inside a folder store this bean as JSON in the URL column,
 * e.g. {'type':3,'name':'News','url':'https://...'}; type is the folder id (-1 when the bookmark
 * is in no folder) and name the folder name.
 */
public class CollectDetailBean {
    private int type;
    private String name;
    private String url;

    public CollectDetailBean(int type, String typeName, String url) {
        this.type = type;
        this.name = typeName;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return name;
    }

    /** Sets the folder name. */
    public void setCategory(String category) {
        this.name = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlString() {
        return url;
    }
}
