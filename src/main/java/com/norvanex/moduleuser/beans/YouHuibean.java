/*
 * Mutable holder of five strings: msg, img, detail, url and model. Each starts null and is read or
 * replaced only through its plain getter and setter, which do no checks on the values.
 */
package com.norvanex.moduleuser.beans;

public class YouHuibean {

    private String msg;
    private String img;
    private String detail;
    private String url;
    private String model;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
