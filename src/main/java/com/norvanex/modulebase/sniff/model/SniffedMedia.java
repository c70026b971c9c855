package com.norvanex.modulebase.sniff.model;

/**
 * A resource listed by the sniffer. blocked marks one an ad rule stops; extension and size are
 * filled in once a HEAD request has probed it.
 */
public class SniffedMedia extends BaseMedia {

    private final String fileName;
    private final boolean blocked;
    private String extension;
    private long size;

    public SniffedMedia(String url, Type type, String fileName, boolean blocked) {
        super(url, type);
        this.fileName = fileName;
        this.blocked = blocked;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
