/*
 * Wraps one private SharedPreferences file in static typed put and get helpers. init must run
 * before any other call, since every method uses the prefs field and a null field throws
 * NullPointerException. Each put writes one key with commit, which saves to disk synchronously
 * before returning.
 */
package com.example.moduledatabase.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {

    private static SharedPreferences prefs;
    private static String prefsName = "preference_ua";

    /**
     * Later calls keep the first instance and ignore their context; MODE_PRIVATE limits the file
     * to this app.
     */
    public static void init(Context context) {
        if (prefs != null) {
            return;
        }
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit blocks the calling thread until the write finishes; its boolean result is
        // ignored, so a failed write goes unnoticed here.
        editor.commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();

    }

    /**
     * putFloat takes a primitive float, so a null value throws NullPointerException when unboxed.
     */
    public static void putFloat(String key, Float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.commit();

    }

    /**
     * Returns defaultvalue when the key is absent; a key stored under another type throws
     * ClassCastException.
     */
    public static String getString(String key, String defaultvalue) {
        return prefs.getString(key, defaultvalue);
    }

    public static int getInt(String key, int defaultvalue) {
        return prefs.getInt(key, defaultvalue);
    }

    public static long getLong(String key, long defaultvalue) {
        return prefs.getLong(key, defaultvalue);
    }

    public static float getFloat(String key, float defaultvalue) {
        return prefs.getFloat(key, defaultvalue);
    }

    public static boolean getBoolean(String key, boolean defaultvalue) {
        return prefs.getBoolean(key, defaultvalue);
    }
}
