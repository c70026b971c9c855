/*
 * Mutable holder for one bookmark record with string openID, url, id, title and date, an int from
 * and a localhave flag. Every field is private and is read or written only through its plain
 * getter and setter, which do no checks.
 */
package com.norvanex.moduleuser.beans;

public class BookMaekBean {

    private String openID;
    private String url;
    private String id;
    private String title;
    private String date;
    /**
     * Starts at 0 until setFrom is called.
     */
    private int from;
    /**
     * Starts false, so a new bean reports not local until setLocalhave(true) is called.
     */
    private boolean localhave = false;

    public String getOpenID() {
        return openID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public boolean isLocalhave() {
        return localhave;
    }

    public void setLocalhave(boolean localhave) {
        this.localhave = localhave;
    }
}
