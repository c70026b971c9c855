package com.norvanex.modulebase.events;

/**
 * Asks the download service to start a task for url, saved as name under path.
 */
public class AddNewDownloadTaskEvent {

    private final String name;
    private final String url;
    private final String path;
    private final String extra;

    public AddNewDownloadTaskEvent(String name, String url, String path, String extra) {
        this.name = name;
        this.url = url;
        this.path = path;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
