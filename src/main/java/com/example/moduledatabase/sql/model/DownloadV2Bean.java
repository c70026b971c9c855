/*
 * Holds one download as a plain value object whose constructor copies each argument into its field
 * without checks, so null or empty values pass through unchanged. Only percent, length, status,
 * name and speed have setters, so progress, state and renaming change an existing bean in place,
 * while id, task id, url, user agent, path, extra, web url and date stay as constructed.
 */
package com.example.moduledatabase.sql.model;

/**
 * One download record from the "downloadv4" table. taskid is the Aria task id, status an Aria
 * state name such as "taskComplete" or "running".
 */
public class DownloadV2Bean {
    private int id;
    private String taskid;
    /**
     * Kept as text, like length and speed; nothing here parses or validates it.
     */
    private String percent;
    private int date;
    private String url;
    private String userAgent;
    private String length;
    private String path;
    private String status;
    private String name;
    private String extra;
    private String weburl;
    private String speed;

    /**
     * Eleven of the thirteen arguments are Strings, so swapping two of them still compiles but
     * puts values in the wrong fields; keep the argument order in step with the callers.
     */
    public DownloadV2Bean(int id, String taskid, String percent, int date, String url, String userAgent,
                          String length, String path, String status, String name, String extra,
                          String weburl, String speed) {
        this.id = id;
        this.taskid = taskid;
        this.percent = percent;
        this.date = date;
        this.url = url;
        this.userAgent = userAgent;
        this.length = length;
        this.path = path;
        this.status = status;
        this.name = name;
        this.extra = extra;
        this.weburl = weburl;
        this.speed = speed;
    }

    public int getId() {
        return id;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public int getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getPath() {
        return path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtra() {
        return extra;
    }

    public String getWeburl() {
        return weburl;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
