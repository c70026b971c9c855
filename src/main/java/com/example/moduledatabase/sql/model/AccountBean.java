package com.example.moduledatabase.sql.model;

/**
 * A saved site login from the "account" table. detail is the encrypted form data, md5 the hash of
 * the plain data, so an unchanged login is not offered for saving again.
 */
public class AccountBean {
    private int id;
    private String detail;
    private String host;
    private String extra;
    private String data;
    private String md5;

    public AccountBean(int id, String detail, String host, String extra, String data, String md5) {
        this.id = id;
        this.detail = detail;
        this.host = host;
        this.extra = extra;
        this.data = data;
        this.md5 = md5;
    }

    public String getDetail() {
        return detail;
    }

    public String getHost() {
        return host;
    }

    public String getExtra() {
        return extra;
    }

    public String getData() {
        return data;
    }

    public String getMd5() {
        return md5;
    }
}
