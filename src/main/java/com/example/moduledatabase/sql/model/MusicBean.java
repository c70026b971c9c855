/*
 * Holds one stored track as a read-only value: the constructor sets all eight fields, but only
 * url, name and localPath have getters, so id, date, cookie, className and img cannot be read from
 * outside.
 */
package com.example.moduledatabase.sql.model;

/**
 * One row of the "musicv3" table.
 */
public class MusicBean {
    private int id;
    private String url;
    private String date;
    private String cookie;
    private String className;
    private String name;
    private String localPath;
    private String img;

    public MusicBean(int id, String url, String date, String cookie, String className, String name,
                     String localPath, String img) {
        this.id = id;
        this.url = url;
        this.date = date;
        this.cookie = cookie;
        this.className = className;
        this.name = name;
        this.localPath = localPath;
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }
}
