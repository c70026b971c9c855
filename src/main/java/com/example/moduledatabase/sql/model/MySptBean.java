package com.example.moduledatabase.sql.model;

/**
 * One row of the "myspt" table: a user script with its network id (uid, -1 for a local script),
 * its md5 and its switch state in extra ("0" on, "1" off).
 */
public class MySptBean {
    private int id;
    private int uid;
    private JSFromNetBean detail;
    private String md5;
    private String extra;
    private String data;

    public MySptBean(int id, int uid, JSFromNetBean detail, String md5, String extra, String data) {
        this.id = id;
        this.uid = uid;
        this.detail = detail;
        this.md5 = md5;
        this.extra = extra;
        this.data = data;
    }

    public int getUid() {
        return uid;
    }

    public JSFromNetBean getDetail() {
        return detail;
    }

    public JSFromNetBean getJsBean() {
        return detail;
    }

    public JSFromNetBean getScript() {
        return detail;
    }

    public String getMd5() {
        return md5;
    }

    public String getExtra() {
        return extra;
    }

    public String getState() {
        return extra;
    }

    public String getStatus() {
        return extra;
    }

    public String getData() {
        return data;
    }
}
