package com.norvanex.modulebase.file;

import java.util.UUID;

public class TokenUtils {

    /**
     * A random 32-character hex token (a UUID without dashes).
     */
    public static String create() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String generate() {
        return create();
    }
}
