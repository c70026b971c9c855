package browser.utils;

/**
 * Path helpers for extension packages.
 */
public class FileUtil {

    /** The last path segment without its extension: "file:/sdcard/a/ext.crx" gives "ext". */
    public static String getFileName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
