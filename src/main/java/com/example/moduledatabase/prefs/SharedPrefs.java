package com.example.moduledatabase.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;


/**
 * Static access to the user preferences file, which also holds the login cookie. Values are
 * written with apply. Until init runs, the application instance is used as the context.
 */
public class SharedPrefs {
    private static final String PREFS_NAME = "user_prefs";

    public static final String DLNA_KEY = "dlna_default";
    public static final String KEY_HISTORY_FLAG = "historyflag";
    public static final String KEY_XSP = "xsp";
    public static final String NO_VIDEO = "novideo";
    public static final String PAGE_MENU_KEY = "pagemenu";
    public static final String PROJECTION_DEFAULT = "projection_default";
    public static final String TOGGLE_KEY = "toggle";
    public static final String TO_TUKU_KEY = "totuku";
    /**
     * The enabled news and search subscriptions, as "{md5}" tokens. newsReadKey and searchReadKey
     * name the same two settings.
     */
    public static final String NEWS_KEY = "newsread";
    public static final String SEARCH_KEY = "searchread";
    public static final String newsReadKey = NEWS_KEY;
    public static final String searchReadKey = SEARCH_KEY;

    private static final String KEY_COOKIE = "logincookie";
    private static final String KEY_RULE_JSON = "hostrule";

    public static void init(Context ctx) {
        PrefsFiles.init(ctx);
    }

    public static SharedPreferences getInstance(Context ctx) {
        init(ctx);
        return prefs();
    }

    private static SharedPreferences prefs() {
        return PrefsFiles.open(PREFS_NAME);
    }

    public static String get(String key, String defValue) {
        return getString(key, defValue);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** An extension's state, stored under its name. */
    public static int getCrxStatus(String name) {
        return getInt(name, 0);
    }

    /** The long-press page menu: 0 and 1 are the app's menus, 2 leaves long presses to the page. */
    public static int getPageMenuIndex() {
        return getInt(PAGE_MENU_KEY, 0);
    }

    public static int getReadPageMenu() {
        return getPageMenuIndex();
    }

    /** The login cookie; empty when logged out. */
    public static String getLoginCookie() {
        return getString(KEY_COOKIE, "");
    }

    /** Stores the cookie of a new login; an empty cookie logs out. */
    public static void saveLoginCookie(String cookie) {
        putString(KEY_COOKIE, cookie == null ? "" : cookie);
    }

    public static void saveCookie(String cookie) {
        saveLoginCookie(cookie);
    }

    /** Replaces the cookie with a refreshed one from the server; an empty one is ignored. */
    public static void updateCookie(String cookie) {
        if (!TextUtils.isEmpty(cookie)) {
            saveLoginCookie(cookie);
        }
    }

    /** Keeps the page rule a site script handed over (a JSON object). */
    public static void saveRuleJson(String json) {
        putString(KEY_RULE_JSON, json);
    }
}
