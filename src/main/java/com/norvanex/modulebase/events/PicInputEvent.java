package com.norvanex.modulebase.events;

/**
 * Progress of an image or fallback download: getProgress() is the percent (100 done, negative
 * failed), getUrl() the URL.
 */
public class PicInputEvent {

    private final String url;
    private final int progress;

    /** A finished download. */
    public PicInputEvent(String url) {
        this(url, 100);
    }

    public PicInputEvent(String url, int progress) {
        this.url = url;
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }
}
