package com.example.moduledatabase.sql.model;

/**
 * One imported bookmark as a page hands it over in JSON; folder is empty for a bookmark outside
 * any folder.
 */
public class ImportBookBean {
    private String folder;
    private String title;
    private String url;

    public String getFolder() {
        return folder;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
