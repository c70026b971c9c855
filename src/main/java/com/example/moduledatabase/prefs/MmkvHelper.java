/*
 * Wraps one MMKV key-value store with a fixed ID in static typed put and get helpers. The store
 * opens lazily on first use through getInstance, or earlier through init, and later calls reuse
 * it. Each get returns the supplied default when the key is absent.
 */
package com.example.moduledatabase.prefs;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.norvanex.modulebase.globalvariable.BaseApplication;

public class MmkvHelper {


    private static MMKV store;
    private static String storeName = "UserPreferenceWebStorage";

    /**
     * Only opens the named store; MMKV must already be initialized before the first call. The
     * context argument is not used.
     */
    public static void init(Context context) {
        if (store != null) {
            return;
        }
        store = MMKV.mmkvWithID(storeName);
    }

    public static void encodeString(String key, String value) {
        getInstance().encode(key, value);
    }

    public static void encodeInt(String key, int value) {
        getInstance().encode(key, value);
    }

    public static void encodeBool(String key, boolean value) {
        getInstance().encode(key, value);
    }

    public static void encodeLong(String key, long value) {
        getInstance().encode(key, value);
    }


    /**
     * The Float is unboxed, so a null value throws NullPointerException.
     */
    public static void encodeFloat(String key, Float value) {
        getInstance().encode(key, value.floatValue());
    }


    public static String decodeString(String key, String defaultvalue) {
        return getInstance().decodeString(key, defaultvalue);
    }


    public static int decodeInt(String key, int defaultvalue) {
        return getInstance().decodeInt(key, defaultvalue);
    }


    public static long decodeLong(String key, long defaultvalue) {
        return getInstance().decodeLong(key, defaultvalue);
    }


    public static float decodeFloat(String key, float defaultvalue) {
        return getInstance().decodeFloat(key, defaultvalue);
    }


    public static boolean decodeBool(String key, boolean defaultvalue) {
        return getInstance().decodeBool(key, defaultvalue);
    }


    /**
     * Opens the store on first access, so callers never need to call init themselves.
     */
    private static MMKV getInstance() {
        if(store == null) init(BaseApplication.getInstance());
        return store;
    }

    
}
