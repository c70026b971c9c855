package com.example.moduledatabase.sql.model;

/**
 * A row of the local bookmark list. tag is 0 for a folder, 1 for a bookmark and 2 for a bookmark
 * that is also stored in the cloud (yunId is then its cloud id). indelect marks the list as being
 * in edit/select mode and check whether the row is selected there.
 */
public class LocalkBookMarkBean implements Cloneable {
    private String id;
    private String title;
    private CollectDetailBean url;
    private String date;
    private int tag = 1;
    private String yunId;
    private boolean check;
    private boolean indelect;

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

    public CollectDetailBean getUrl() {
        return url;
    }

    public void setUrl(CollectDetailBean url) {
        this.url = url;
    }

    public CollectDetailBean getDetail() {
        return url;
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

    /** Same as the tag: 0 folder, 1 bookmark, 2 bookmark in the cloud. */
    public int getType() {
        return tag;
    }

    public String getYunId() {
        return yunId;
    }

    public void setYunId(String yunId) {
        this.yunId = yunId;
    }

    public boolean isCheck() {
        return check;
    }

    public boolean isChecked() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isEditMode() {
        return indelect;
    }

    public boolean isSelectMode() {
        return indelect;
    }

    public void setIndelect(boolean indelect) {
        this.indelect = indelect;
    }

    /** A shallow copy; the CollectDetailBean is shared. */
    @Override
    public LocalkBookMarkBean clone() {
        try {
            return (LocalkBookMarkBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
