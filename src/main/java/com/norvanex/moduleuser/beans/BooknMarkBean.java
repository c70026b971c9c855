/*
 * Mutable holder for a bookmark with url, name, date and an int id. Its private fields are reached
 * only through plain getters and setters.
 */
package com.norvanex.moduleuser.beans;

public class BooknMarkBean {
    private String url;
    private String name;
    private String date;
    /**
     * Starts at 0 until set, and is an int here, unlike the String id of BookMaekBean.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
