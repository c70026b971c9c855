package com.arialyy.aria.m3u8;

/**
 * Stand-in for the key entry of the Aria build the app used (M3u8Util builds one from the key the
 * served Aria keeps in M3U8Entity): the key of the segments from peerIndex on, with its address,
 * the downloaded key file, the method ("AES-128" or "NONE") and the IV as a hex string.
 */
public class TSDecryptEntity {
    public int peerIndex;
    private String keyUrl;
    private String keyPath;
    private String method;
    private String iv;

    public String getKeyUrl() {
        return keyUrl;
    }

    public String getKeyPath() {
        return keyPath;
    }

    public String getMethod() {
        return method;
    }

    public String getIv() {
        return iv;
    }
}
