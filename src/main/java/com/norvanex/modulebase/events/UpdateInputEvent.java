package com.norvanex.modulebase.events;

import java.util.Map;

/**
 * One sniffed video (Gson bean). url is the media URL and originUrl the page it came from;
 * msg is the size (bytes, or seconds for m3u8), time the measured latency in ms (-1 if none),
 * good marks a playable stream, body/m3u8Content the fetched playlist, select the list choice.
 */
public class UpdateInputEvent {

    private String url;
    private String originUrl;
    private String name;
    private String title;
    private String text;
    private String tag;
    private String msg;
    private String body;
    private String m3u8Content;
    private Map<String, String> headers;
    private long time = -1;
    private boolean good;
    private boolean select;

    public UpdateInputEvent(String url, String originUrl, String name, Map<String, String> headers) {
        this.url = url;
        this.originUrl = originUrl;
        this.name = name;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public String getTag() {
        return tag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getM3u8Content() {
        return m3u8Content;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public long getTime() {
        return time;
    }

    public boolean getGood() {
        return good;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
