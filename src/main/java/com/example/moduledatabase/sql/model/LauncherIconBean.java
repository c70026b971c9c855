package com.example.moduledatabase.sql.model;

import java.io.Serializable;

/**
 * A home screen launcher icon: its row id, target url, date (also used as the sort position) and
 * its look (LauncherIconTitleBean). Setters return this so icons can be built in one expression.
 */
public class LauncherIconBean implements Serializable {
    private int id;
    private String url;
    private String date;
    private LauncherIconTitleBean title;

    public int getId() {
        return id;
    }

    public LauncherIconBean setId(int id) {
        this.id = id;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public LauncherIconBean setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getDate() {
        return date;
    }

    public LauncherIconBean setDate(String date) {
        this.date = date;
        return this;
    }

    public LauncherIconTitleBean getTitle() {
        return title;
    }

    public LauncherIconBean setTitle(LauncherIconTitleBean title) {
        this.title = title;
        return this;
    }
}
