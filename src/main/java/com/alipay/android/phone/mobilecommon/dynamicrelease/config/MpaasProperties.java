/*
 * Reads string values from the application's manifest meta-data for two fixed keys and memoises
 * each lookup in a static map. Both public getters delegate to one private lookup, so they share
 * that cache. Values are trimmed, blank values become null, and every failure is logged and
 * returned as null rather than thrown.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.utils.LogCatUtil;
import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.HashMap;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Level = "framework", Product = ":android-phone-mobilecommon-dynamicrelease")
public final class MpaasProperties {
    /**
     * Keyed by meta-data name. A stored null means the key was looked up and found absent or
     * blank, and the containsKey check lets that null short-circuit later calls.
     */
    private static Map<String, String> cache = new HashMap<>();

    public static String getAppKey(Context context) {
        return getMetaData(context, "appkey");
    }

    // Reads a trimmed application meta-data value; results (including missing values) are cached.
    private static String getMetaData(Context context, String key) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        ApplicationInfo applicationInfo = null;
        try {
            // The flag 128 is PackageManager.GET_META_DATA; without it applicationInfo.metaData is
            // not populated.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
        } catch (Throwable lookupError) {
            try {
                LoggerFactory.getTraceLogger().error("MpaasPropertiesUtil", lookupError.toString());
            } catch (Throwable logError) {
                LogCatUtil.warn("MpaasPropertiesUtil", logError.toString());
                // This return is reached only when the trace logger itself throws. When logging
                // succeeds, control falls through with applicationInfo still null and returns null
                // below without caching.
                return null;
            }
        }
        try {
            if (applicationInfo != null) {
                Bundle bundle = applicationInfo.metaData;
                if (bundle != null) {
                    String value = bundle.getString(key);
                    // A whitespace-only value counts as absent, so "  " becomes null and " abc "
                    // becomes "abc".
                    if (value == null || "".equals(value.trim())) {
                        value = null;
                    } else {
                        value = value.trim();
                    }
                    cache.put(key, value);
                    return value;
                }
            }
            // Reached when the lookup failed or the app has no meta-data bundle. Nothing is cached
            // here, so the next call repeats the lookup.
            return null;
        } catch (Throwable e) {
            LogCatUtil.warn("MpaasPropertiesUtil", e.toString());
            return null;
        }
    }

    public static String getMpaasApiKey(Context context) {
        return getMetaData(context, "mpaasapi");
    }
}
