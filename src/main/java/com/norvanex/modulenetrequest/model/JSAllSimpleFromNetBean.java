package com.norvanex.modulenetrequest.model;

/**
 * One entry of the server's script list (Gson bean): the script id, the md5 of its current
 * version, and its jsdefault / jseffective flags ("0" when on), as in JSFromNetBean.
 */
public class JSAllSimpleFromNetBean {

    private int id;
    private String md5;
    private String jsdefault;
    private String jseffective;

    public int getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public String getJsdefault() {
        return jsdefault;
    }

    public String getJseffective() {
        return jseffective;
    }
}
