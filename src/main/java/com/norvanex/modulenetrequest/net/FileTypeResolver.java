package com.norvanex.modulenetrequest.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the file type a cloud-disk search result shows as its icon.
 */
public class FileTypeResolver {

    private static final Pattern ICON_URL = Pattern.compile("url\\(\\s*['\"]?([^'\")]+)");

    /**
     * The icon image's name without extension from a style attribute, e.g.
     * "background:url(/img/ico/pdf.png) no-repeat" gives "pdf"; "" when the style names no image.
     */
    public static String getFileType(String style) {
        if (style == null) {
            return "";
        }
        Matcher matcher = ICON_URL.matcher(style);
        if (!matcher.find()) {
            return "";
        }
        String name = matcher.group(1).trim();
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name).toLowerCase();
    }
}
