package com.norvanex.modulebase.events;

/**
 * A bookmark was deleted locally; the cloud list removes the entry for url.
 */
public class DeleteYun2Event {

    private final int type;
    private final int id;
    private final String url;

    public DeleteYun2Event(int type, int id, String url) {
        this.type = type;
        this.id = id;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
