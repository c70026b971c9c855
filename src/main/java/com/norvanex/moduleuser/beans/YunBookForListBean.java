package com.norvanex.moduleuser.beans;

import com.example.moduledatabase.sql.model.CollectDetailBean;

/**
 * List row with an int id, name, date, tag and a CollectDetailBean.
 */
public class YunBookForListBean {
    private int id;
    private String name;
    private String date;
    private int tag;
    /**
     * Despite its name, url holds a CollectDetailBean object, not a string.
     */
    private CollectDetailBean url;

    public CollectDetailBean getUrl() {
        return url;
    }

    public void setUrl(CollectDetailBean url) {
        this.url = url;
    }

    /**
     * Both flags start false and change only through their setters.
     */
    private boolean localhave = false;
    private boolean indelect = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public boolean isLocalhave() {
        return localhave;
    }

    public void setLocalhave(boolean localhave) {
        this.localhave = localhave;
    }

    public boolean isIndelect() {
        return indelect;
    }

    public void setIndelect(boolean indelect) {
        this.indelect = indelect;
    }
}
