package com.norvanex.modulebase.events;

/**
 * A local bookmark was deleted; cloud lists drop their saved mark for url.
 */
public class DeleteBookEvent {

    private final int type;
    private final int id;
    private final String url;

    public DeleteBookEvent(int type, int id, String url) {
        this.type = type;
        this.id = id;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
