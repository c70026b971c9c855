package com.norvanex.modulebase.beans;

/**
 * A media format found from a URL and its Content-Type; extension has no dot, e.g. "mp4".
 */
public class VideoFormat {

    private final String extension;

    public VideoFormat(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
