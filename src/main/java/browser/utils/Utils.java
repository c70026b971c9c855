package browser.utils;

public class Utils {

    /** True for a non-empty run of decimal digits. */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }
}
