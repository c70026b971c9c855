package com.example.moduledatabase.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvanex.modulebase.globalvariable.BaseApplication;

/**
 * Saved home launcher lists, kept as JSON strings in their own preferences file.
 */
public class LauncherIconStore {
    private static final String PREFS_NAME = "launcher_icons";

    public static final String KEY_ICONS = "icons";
    public static final String KEY_ICONS_MORE = "icons_more";
    public static final String KEY_MINI_PROGRAMS = "mini_programs";

    private static Context context;

    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    private static SharedPreferences prefs() {
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
