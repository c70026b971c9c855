package com.norvanex.modulebase.events;

/**
 * Server reply to an upload (Gson bean: code, msg, url, fileurl). Also used as a menu entry:
 * code is the item id, msg its label, url its value.
 */
public class UploadBean {

    private int code;
    private String msg;
    private String url;
    private String fileurl;

    public UploadBean(int code, String msg) {
        this(code, msg, null);
    }

    public UploadBean(int code, String msg, String url) {
        this.code = code;
        this.msg = msg;
        this.url = url;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public String getFileurl() {
        return fileurl;
    }
}
