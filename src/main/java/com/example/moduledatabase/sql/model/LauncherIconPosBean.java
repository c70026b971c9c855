package com.example.moduledatabase.sql.model;

/**
 * A saved launcher icon position ("homeappPlcae"): the icon's id (linkid) and url (type) and its
 * position.
 */
public class LauncherIconPosBean {
    private int id;
    private int linkid;
    private String type;
    private int pos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLinkid() {
        return linkid;
    }

    public void setLinkid(int linkid) {
        this.linkid = linkid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
