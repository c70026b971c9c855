/*
 * Classifies the device's active connection into a coarse generation level and checks that level
 * against lists of required level descriptions. getNetworkType turns the active NetworkInfo into a
 * subtype name, and getNetworkLevel upper-cases that name and looks it up in a static table filled
 * at class load. isNetworkAllowed and isWifiOnly compare the level with each requirement parsed by
 * fromDescription. Unrecognised type names and unparseable requirements both fall back to the 2G
 * level, so unknown input is treated as the lowest level rather than rejected.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Level = "framework", Product = ":android-phone-mobilecommon-dynamicrelease")
public final class NetworkLevels {
    /**
     * Fallback for unlisted subtype names and unmatched descriptions, and also the level given to
     * the 2G-era table entries.
     */
    private static final NetworkLevel defaultLevel = NetworkLevel.LEVEL_2G;
    /**
     * Keys must be upper case, because getNetworkLevel upper-cases the type name before the
     * lookup. Names not in this map resolve to defaultLevel.
     */
    private static Map<String, NetworkLevel> levelByType = new HashMap<>();

    @MpaasClassInfo(ExportJarName = "unknown", Level = "framework", Product = ":android-phone-mobilecommon-dynamicrelease")
    public enum NetworkLevel {
        LEVEL_2G("2g"),
        LEVEL_3G("3g"),
        LEVEL_4G("4g"),
        LEVEL_5G("5g"),
        LEVEL_WIFI("wifi");
        
        /**
         * Lower-case token that fromDescription matches case-insensitively and that appears in log
         * messages.
         */
        private String description;

        private NetworkLevel(String str) {
            this.description = str;
        }

        public final String getDescription() {
            return this.description;
        }

        // Unknown descriptions fall back to the default level.
        static NetworkLevel fromDescription(String str) {
            // Tries each constant in declaration order. A null string never equals anything under
            // equalsIgnoreCase, so null yields the 2G default. For example, "WIFI" returns
            // LEVEL_WIFI and "6g" returns LEVEL_2G.
            NetworkLevel networkLevel = LEVEL_2G;
            if (networkLevel.getDescription().equalsIgnoreCase(str)) {
                return networkLevel;
            }
            networkLevel = LEVEL_3G;
            if (networkLevel.getDescription().equalsIgnoreCase(str)) {
                return networkLevel;
            }
            networkLevel = LEVEL_4G;
            if (networkLevel.getDescription().equalsIgnoreCase(str)) {
                return networkLevel;
            }
            networkLevel = LEVEL_5G;
            if (networkLevel.getDescription().equalsIgnoreCase(str)) {
                return networkLevel;
            }
            networkLevel = LEVEL_WIFI;
            if (networkLevel.getDescription().equalsIgnoreCase(str)) {
                return networkLevel;
            }
            return NetworkLevels.defaultLevel;
        }
    }

    // Maps upper-cased network subtype names to their generation level.
    static {
        levelByType.put("IDEN", defaultLevel);
        levelByType.put("GPRS", defaultLevel);
        levelByType.put("GSM", defaultLevel);
        levelByType.put("CDMA", defaultLevel);
        levelByType.put("CDMA 1X", defaultLevel);
        levelByType.put("CDMA - 1X", defaultLevel);
        levelByType.put("CDMA - 1XRTT", defaultLevel);
        levelByType.put("1XRTT", defaultLevel);
        levelByType.put("EDGE", defaultLevel);
        levelByType.put("UNKNOWN", defaultLevel);
        levelByType.put("WCDMA", NetworkLevel.LEVEL_3G);
        levelByType.put("DC", NetworkLevel.LEVEL_3G);
        levelByType.put("CDMA - EVDO REV. 0", NetworkLevel.LEVEL_3G);
        levelByType.put("CDMA - EVDO REV. A", NetworkLevel.LEVEL_3G);
        levelByType.put("CDMA - EVDO REV. B", NetworkLevel.LEVEL_3G);
        levelByType.put("CDMA - HRPD", NetworkLevel.LEVEL_3G);
        levelByType.put("CDMA - EHRPD", NetworkLevel.LEVEL_3G);
        levelByType.put("CDMA EVDO", NetworkLevel.LEVEL_3G);
        levelByType.put("EVDO", NetworkLevel.LEVEL_3G);
        levelByType.put("EVDO_A", NetworkLevel.LEVEL_3G);
        levelByType.put("HSPA", NetworkLevel.LEVEL_3G);
        levelByType.put("HSPA+", NetworkLevel.LEVEL_3G);
        levelByType.put("HSPAP", NetworkLevel.LEVEL_3G);
        levelByType.put("EVDO_B", NetworkLevel.LEVEL_3G);
        levelByType.put("EVDO_0", NetworkLevel.LEVEL_3G);
        levelByType.put("DC_HSPAP", NetworkLevel.LEVEL_3G);
        levelByType.put("UMTS", NetworkLevel.LEVEL_3G);
        levelByType.put("HSDPA", NetworkLevel.LEVEL_3G);
        levelByType.put("TD-SCDMA", NetworkLevel.LEVEL_3G);
        levelByType.put("TD_SCDMA", NetworkLevel.LEVEL_3G);
        levelByType.put("EHRPD", NetworkLevel.LEVEL_3G);
        levelByType.put("HSUPA", NetworkLevel.LEVEL_3G);
        levelByType.put("TDS_HSDPA", NetworkLevel.LEVEL_3G);
        levelByType.put("LTE", NetworkLevel.LEVEL_4G);
        levelByType.put("LTE-CA", NetworkLevel.LEVEL_4G);
        levelByType.put("LTE_CA", NetworkLevel.LEVEL_4G);
        levelByType.put("IWLAN", NetworkLevel.LEVEL_4G);
        levelByType.put("4G", NetworkLevel.LEVEL_4G);
        // Matches the "wifi" string that getNetworkType returns for Wi-Fi connections once it is
        // upper-cased.
        levelByType.put("WIFI", NetworkLevel.LEVEL_WIFI);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // "connectivity" is Context.CONNECTIVITY_SERVICE. Any failure, including a null
            // service, is logged and treated as having no active network.
            return ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        } catch (Throwable e) {
            Log.w("DynamicRelease", e);
            return null;
        }
    }

    public static String getNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null) {
            // With no active network the type is "gsm", which the table maps to 2G.
            return "gsm";
        }
        if ("wifi".equalsIgnoreCase(networkInfo.getTypeName())) {
            return "wifi";
        }
        String typeName = "gsm";
        // A non-empty platform subtype name such as "LTE" is returned unchanged, so the numeric
        // checks below run only when no subtype name is given.
        if (!TextUtils.isEmpty(networkInfo.getSubtypeName())) {
            return networkInfo.getSubtypeName();
        }
        if (networkInfo.getSubtype() == 16) {
            return "gsm";
        }
        if (networkInfo.getSubtype() == 17) {
            // After upper-casing, the strings returned for codes 17 to 19 are not keys of
            // levelByType, so they resolve to the 2G default.
            return "td-cdma";
        }
        if (networkInfo.getSubtype() == 18) {
            return "tds-hsdpsa";
        }
        return networkInfo.getSubtype() == 19 ? "tds-hsupa" : typeName;
    }

    public static NetworkLevel getNetworkLevel(Context context) {
        // For example, subtype name "hspa+" becomes "HSPA+" and gives LEVEL_3G, while "NR" is not
        // in the table and gives LEVEL_2G.
        NetworkLevel networkLevel = levelByType.get(getNetworkType(context).toUpperCase());
        return networkLevel == null ? defaultLevel : networkLevel;
    }

    /**
     * A null or empty list means no restriction and returns true. Otherwise the result is true
     * only when the current level equals some requirement. compareTo == 0 tests exact equality, so
     * a "3g" requirement does not admit a 4G connection.
     */
    public static boolean isNetworkAllowed(Context context, List<String> list) {
        if (list != null && !list.isEmpty()) {
            NetworkLevel networkLevel = getNetworkLevel(context);
            for (String require : list) {
                if (networkLevel.compareTo(NetworkLevel.fromDescription(require)) == 0) {
                    return true;
                }
            }
            // Logged only on rejection, recording the level that matched no requirement.
            TraceLogger.w("DynamicRelease", "curNetLevel:" + networkLevel.getDescription());
            return false;
        }
        return true;
    }

    /**
     * Unlike isNetworkAllowed, an empty list returns false here. Every entry must parse to wifi,
     * and an unparseable entry parses to 2G, which forces false. For example, ["wifi", "WiFi"]
     * gives true and ["wifi", "4g"] gives false.
     */
    public static boolean isWifiOnly(List<String> list) {
        if (list == null || list.isEmpty()) {
            TraceLogger.d("DynamicRelease", "isWifiOnly() got empty requires, return false");
            return false;
        }
        NetworkLevel networkLevel = NetworkLevel.LEVEL_WIFI;
        for (String str : list) {
            if (networkLevel.compareTo(NetworkLevel.fromDescription(str)) != 0) {
                TraceLogger.d("DynamicRelease", "isWifiOnly() got require " + str + " witch is not wifi, return false");
                return false;
            }
        }
        TraceLogger.d("DynamicRelease", "isWifiOnly() got true");
        return true;
    }
}
