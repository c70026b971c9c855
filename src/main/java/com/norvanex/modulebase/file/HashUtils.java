package com.norvanex.modulebase.file;

public class HashUtils {

    /**
     * The MD5 hex of text, the same key Md5Utils.md5 gives, so prefs written under either name
     * are found by both.
     */
    public static String hash(String text) {
        return Md5Utils.md5(text);
    }
}
