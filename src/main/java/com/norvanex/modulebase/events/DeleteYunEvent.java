package com.norvanex.modulebase.events;

/**
 * A cloud bookmark was deleted; local lists clear their cloud id for url.
 */
public class DeleteYunEvent {

    private final int type;
    private final int id;
    private final String url;

    public DeleteYunEvent(int type, int id, String url) {
        this.type = type;
        this.id = id;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
