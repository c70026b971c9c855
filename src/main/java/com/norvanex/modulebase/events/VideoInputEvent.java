package com.norvanex.modulebase.events;

/**
 * A page video reported something (SIZE: its size is known); weburl is the page URL.
 */
public class VideoInputEvent {

    public enum Type {
        SIZE
    }

    private final Type type;
    private final String weburl;

    public VideoInputEvent(Type type) {
        this(type, null);
    }

    public VideoInputEvent(Type type, String weburl) {
        this.type = type;
        this.weburl = weburl;
    }

    public String getWeburl() {
        return weburl;
    }
}
