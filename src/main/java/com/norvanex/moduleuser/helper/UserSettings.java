/*
 * Reads and writes user preferences through the SettingsStore and SharedPrefs helpers, translating
 * between stored booleans and the int status codes callers use. It also extracts the search term
 * from search-engine result URLs. The constructor initialises SharedPrefs with the given context.
 */
package com.norvanex.moduleuser.helper;

import android.content.Context;

import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.modulebase.file.UrlUtils;

import java.net.URL;
import java.net.URLDecoder;

public class UserSettings {
    private int sessionCount;
    /**
     * Held per object, so getInstance caches only within the UserSettings it is called on.
     */
    private UserSettings instance = null;

    public UserSettings(Context context) {
        SharedPrefs.init(context);
    }

    public synchronized UserSettings getInstance(Context context) {
        if (instance == null) {
            instance = new UserSettings(context);
        }
        return instance;
    }

    public int getDisplayMode() {
        return com.example.moduledatabase.prefs.SettingsStore.getMode();
    }

    public boolean isEnabled() {
        return com.example.moduledatabase.prefs.SettingsStore.getBoolean(com.example.moduledatabase.prefs.SettingsStore.ENABLED_KEY, true);
    }

    public void setEnabled(boolean enabled) {
        com.example.moduledatabase.prefs.SettingsStore.putBoolean(com.example.moduledatabase.prefs.SettingsStore.ENABLED_KEY, enabled);
    }

    public void resetMode(int id) {
        com.example.moduledatabase.prefs.SettingsStore.setMode(id);
    }

    /**
     * The chosen browser core as a CoreType state; the same stored value as getDisplayMode.
     */
    public int getSelectCore() {
        return SettingsStore.getMode();
    }

    public void setSelectCore(int state) {
        SettingsStore.setMode(state);
    }

    /**
     * Whether pages of the same site visited before are offered (default true).
     */
    public boolean getHistoryFlag() {
        return SettingsStore.getBoolean(SettingsStore.SHOW_ABOUT_HISTORY, true);
    }

    public void setHistoryFlag(boolean show) {
        SettingsStore.putBoolean(SettingsStore.SHOW_ABOUT_HISTORY, show);
    }

    // Returns the search term of a known search engine results URL, or "" if none is found
    public String extractSearchKeyword(String url) {
        // The search term is decoded after the query is split, so an escaped term comes back readable. A query
        // without "&", or no query at all, yields "". For "m.baidu.com/s?word=abc&pn=1" this
        // returns "abc".
        try {
            String hostAndPath = UrlUtils.getHostAndPath(url);
            String query = new URL(url).getQuery();
            for (int i = 0; i < searchHosts.length; i++) {
                // searchHosts and searchParams are matched by index, and both checks use contains,
                // so a part such as "sword=x" also matches "word". A part "word=" with nothing
                // after it throws on index 1, which is caught and gives "".
                if (hostAndPath.contains(searchHosts[i]) && query.contains("&")) {
                    String[] splitq = query.split("&");
                    for (int k = 0; k < splitq.length; k++) {
                        if (splitq[k].contains(searchParams[i]) && splitq[k].contains("=")) {
                            return URLDecoder.decode(splitq[k].split("=")[1], "utf-8");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parallel arrays: the query parameter at each index belongs to the host at the same index.
     */
    String[] searchHosts = {"m.baidu.com/s"};
    String[] searchParams = {"word"};


    /**
     * Status 0 means the stored flag is true, which is also the default. setYouhui stores true
     * only for 0, so setYouhui(2) reads back as 1.
     */
    public int getYouhuiStatus() {
        return com.example.moduledatabase.prefs.SettingsStore.getBoolean("youhui", true) ? 0 : 1;

    }


    public void setYouhui(int status) {
        com.example.moduledatabase.prefs.SettingsStore.putBoolean("youhui", status == 0 ? true : false);
    }


    public void setAutoUpdate(int status) {
        // Writes to SharedPrefs rather than SettingsStore, with the same mapping of 0 to true.
        SharedPrefs.putBoolean("autoupdatev2", status == 0 ? true : false);

    }

    public int getIgnore() {
        return SettingsStore.getInt("ignore", 0);
    }

    public void setIgnore(int status) {
        SettingsStore.putInt("ignore", status);
    }

    /**
     * Defaults to 5 when never set. This key lives in SharedPrefs, unlike fontsize and ignore,
     * which default to 2 and 0 in SettingsStore.
     */
    public int getFullscreenMode() {
        return SharedPrefs.getInt("UserPreference_mmfullscreenmodesv2", 5);
    }

    public void setFullscreenMode(int mode) {
        SharedPrefs.putInt("UserPreference_mmfullscreenmodesv2", mode);
    }

    public int getFontSize() {
        return SettingsStore.getInt("fontsize", 2);
    }

    public void setFontSize(int mode) {
        SettingsStore.putInt("fontsize", mode);
    }
}
