package com.norvanex.modulebase.events;

/**
 * Asks the host to download url; name is the title shown, fileName the name to save under.
 */
public class DownloadEvent {

    private String url;
    private String name;
    private String fileName;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }
}
