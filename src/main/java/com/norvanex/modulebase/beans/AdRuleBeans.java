package com.norvanex.modulebase.beans;

/**
 * One subscribed ad-block rule list (Gson bean, saved in the "blockrule" setting). url is where
 * it came from (a web address or an imported file path), localPath the converted rule file,
 * size its length in characters, time when it was last fetched. type 0 lists are loaded; status
 * 0 means in use, any other value stopped. getTitle, getPath, getSummary and getUpdateTime are
 * the names the list screen reads the name, local path, size and time by.
 */
public class AdRuleBeans {

    private String name;
    private String url;
    private String localPath;
    private String size;
    private String time;
    private int type;
    private int status;

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getPath() {
        return localPath;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSummary() {
        return size;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUpdateTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
