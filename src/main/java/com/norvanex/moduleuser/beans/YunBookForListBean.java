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

    /** Same as getUrl. */
    public CollectDetailBean getDetail() {
        return url;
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

    /** The name under the list's word for it. */
    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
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

    /** Same as the tag: 0 folder, 1 cloud bookmark, 2 a row that cannot be deleted. */
    public int getType() {
        return tag;
    }

    public void setType(int type) {
        this.tag = type;
    }

    public boolean isLocalhave() {
        return localhave;
    }

    public void setLocalhave(boolean localhave) {
        this.localhave = localhave;
    }

    /** Whether the bookmark is also saved locally; same as isLocalhave. */
    public boolean isSaved() {
        return localhave;
    }

    public void setSaved(boolean saved) {
        this.localhave = saved;
    }

    public boolean isIndelect() {
        return indelect;
    }

    public void setIndelect(boolean indelect) {
        this.indelect = indelect;
    }

    /** Edit mode of the list; same as setIndelect. */
    public void setEditing(boolean editing) {
        this.indelect = editing;
    }
}
