package com.norvanex.modulebase.file;

import java.util.regex.Pattern;

/**
 * Like String.split, but the separator is plain text, not a regular expression, so "$" or "."
 * split where they appear.
 */
public class StringSplitUtils {

    /**
     * Trailing empty parts are dropped, as in String.split: split("a;b;;", ";") gives [a, b].
     */
    public static String[] split(String text, String separator) {
        return text.split(Pattern.quote(separator));
    }

    /**
     * At most limit parts, the last one holding the rest: splitLimit("a$b$c", "$", 2) gives
     * [a, b$c].
     */
    public static String[] splitLimit(String text, String separator, int limit) {
        return text.split(Pattern.quote(separator), limit);
    }
}
