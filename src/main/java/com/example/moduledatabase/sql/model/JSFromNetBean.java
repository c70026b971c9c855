package com.example.moduledatabase.sql.model;

/**
 * A user script, as the server sends it and as the "myspt" table stores it (JSON in DETAIL).
 * jscondition holds comma-separated URL patterns (empty matches every page), position says when
 * the script runs (1 in, 2 at the end, 3 always), jsdefault and jseffective are "0" when on.
 */
public class JSFromNetBean {
    private int id;
    private String jsname;
    private String jssimpletitie;
    private String jsintroduce;
    private String jsconttent;
    private String jscourse;
    private String jscondition;
    private String jsdefault;
    private String jseffective;
    private String jskey;
    private String md5;
    private int position;
    /** The script wrapped with the GM API, filled in after loading. */
    private String dealedContent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJsname() {
        return jsname;
    }

    public void setJsname(String jsname) {
        this.jsname = jsname;
    }

    public void setJssimpletitie(String jssimpletitie) {
        this.jssimpletitie = jssimpletitie;
    }

    public String getJsintroduce() {
        return jsintroduce;
    }

    public void setJsintroduce(String jsintroduce) {
        this.jsintroduce = jsintroduce;
    }

    public String getJsconttent() {
        return jsconttent;
    }

    public void setJsconttent(String jsconttent) {
        this.jsconttent = jsconttent;
    }

    public void setJscourse(String jscourse) {
        this.jscourse = jscourse;
    }

    public String getJscondition() {
        return jscondition;
    }

    public void setJscondition(String jscondition) {
        this.jscondition = jscondition;
    }

    public String getJsdefault() {
        return jsdefault;
    }

    public void setJsdefault(String jsdefault) {
        this.jsdefault = jsdefault;
    }

    public String getJseffective() {
        return jseffective;
    }

    public void setJseffective(String jseffective) {
        this.jseffective = jseffective;
    }

    public String getJskey() {
        return jskey;
    }

    public void setJskey(String jskey) {
        this.jskey = jskey;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDealedContent() {
        return dealedContent;
    }

    public void setDealedContent(String dealedContent) {
        this.dealedContent = dealedContent;
    }
}
