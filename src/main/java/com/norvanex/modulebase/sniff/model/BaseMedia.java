package com.norvanex.modulebase.sniff.model;

/**
 * A media resource found on a page: its URL and what kind of media it is.
 */
public class BaseMedia {

    public enum Type {
        PICTURE, VIDEO, OTHERS
    }

    private String url;
    private final Type type;

    public BaseMedia(String url, Type type) {
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Type getType() {
        return type;
    }
}
