package com.norvanex.modulebase.events;

/**
 * Progress of resolving a download URL before it starts: getProgress() is the percent, getUrl() the URL.
 */
public class InJiexiInputEvent {

    private String url;
    private int progress;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }
}
