package com.norvanex.modulebase.events;

/**
 * Progress of resolving a download URL before it starts: a() is the percent, b() the URL.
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

    public int a() {
        return progress;
    }

    public String b() {
        return url;
    }
}
