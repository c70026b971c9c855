/*
 * Keeps JSON strings of launcher lists in a private "launcher_icons" preferences file, opened
 * through PrefsFiles on every call; init only sets the static context PrefsFiles shares with the
 * other stores.
 */
package com.example.moduledatabase.prefs;

import android.content.Context;
import android.content.SharedPreferences;


/**
 * Saved home launcher lists, kept as JSON strings in their own preferences file.
 */
public class LauncherIconStore {
    private static final String PREFS_NAME = "launcher_icons";

    public static final String KEY_ICONS = "icons";
    public static final String KEY_ICONS_MORE = "icons_more";
    public static final String KEY_MINI_PROGRAMS = "mini_programs";

    public static void init(Context ctx) {
        PrefsFiles.init(ctx);
    }

    private static SharedPreferences prefs() {
        return PrefsFiles.open(PREFS_NAME);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply makes the value readable at once and writes it to disk later.
        prefs().edit().putString(key, value).apply();
    }
}
