package com.norvanex.modulefunc.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.example.moduledatabase.dao.AdWhiteDao;
import com.example.moduledatabase.model.style.ThemeStyle;
import com.example.moduledatabase.prefs.LauncherIconStore;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.settings.enums.BottomStyle;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.globalvariable.JsScripts;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.store.AdBlockDao;
import com.tencent.mmkv.MMKV;

/**
 * The application the manifest names. It extends the process-wide holder of modulebase, so both
 * getInstance methods return this one object. The look (theme, home, bottom bar, night) and the
 * script templates are kept in SettingsStore; a setter called with save false changes the value
 * for this process only.
 */
public class BaseApplication extends com.norvanex.modulebase.globalvariable.BaseApplication {
    private static final String KEY_NIGHT = "night";
    private static final String KEY_NIGHT_STYLE = "nightmode";
    private static final String KEY_NIGHT_WITH_SYSTEM = "withsys";
    private static final String KEY_BOTTOM_THEME = "bottomtheme";
    private static final String KEY_IGNORE = "ignore";
    private static final String KEY_HEADER_MODE = "headermode";
    private static final String KEY_CRX_SCRIPT = "crxscript";
    private static final String KEY_USER_SCRIPT = "userscript";

    private static BaseApplication instance;

    private Handler handler;
    private Integer theme;
    private Integer homeTheme;
    private Integer bottomTheme;
    private String crxScript;
    private String userScript;
    private String[] sniffWhite = new String[0];
    private boolean openInNewTab;
    private boolean flagS;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        SettingsStore.init(this);
        SharedPrefs.init(this);
        LauncherIconStore.init(this);
        BrowserSettings.getInstance().setAdblock(SettingsStore.isAdblock());
        // Loads the saved ad-block rules and the whitelist, off the main thread.
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            AdBlocker adBlocker = AdBlocker.getInstance();
            if (adBlocker.isAdBlockEnabled()) {
                adBlocker.loadRules(null, AdBlockDao.getUrlAndHostRules(), new AdWhiteDao(this).getAllUrls());
            }
        });
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /** A handler on the main thread. */
    public synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Whether pages and screens are shown dark: night mode was switched on, or the system is dark
     * and the "follow the system" setting is on (the default).
     */
    public boolean isNightMode() {
        if (SettingsStore.getBoolean(KEY_NIGHT, false)) {
            return true;
        }
        int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return SettingsStore.getBoolean(KEY_NIGHT_WITH_SYSTEM, true) && uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Switches night mode on or off; switched off, it no longer follows a dark system either. */
    public void setNightMode(boolean night) {
        SettingsStore.putBoolean(KEY_NIGHT, night);
        if (!night) {
            SettingsStore.putBoolean(KEY_NIGHT_WITH_SYSTEM, false);
        }
    }

    /** -1 while night mode is off, else the night style (0 background colour, 1 eye protection). */
    public int getNightMode() {
        return isNightMode() ? SettingsStore.getInt(KEY_NIGHT_STYLE, 0) : -1;
    }

    /**
     * The ThemeStyle state, stored under the same key as the UiStyle (SettingsStore.getUiStyle).
     * There is no int getTheme(): Context.getTheme() returns the Resources.Theme.
     */
    public int getThemeType() {
        return theme != null ? theme : SettingsStore.getUiStyle();
    }

    public void setTheme(int state, boolean save) {
        theme = state;
        if (save) {
            SettingsStore.setUiStyle(state);
        }
    }

    /** UiStyle and ThemeStyle share their values and their setting. */
    public void setUiStyle(int state, boolean save) {
        setTheme(state, save);
    }

    public int getThemeMode() {
        return getThemeType();
    }

    public int getAppTheme() {
        return getThemeType();
    }

    /** The flat theme; the pages of the product server take theme=1 for the mimicry one. */
    public boolean isDarkTheme() {
        return getThemeType() == ThemeStyle.FLAT.getState();
    }

    /** Launcher icons use the card art (1) under the mimicry theme, the plain art (0) otherwise. */
    public int getIconStyle() {
        return getThemeType() == ThemeStyle.NEWMIMICRY.getState() ? 1 : 0;
    }

    /** The HomeStyle state, stored where SettingsStore.getHomeTheme reads it. */
    public int getHomeTheme() {
        return homeTheme != null ? homeTheme : SettingsStore.getHomeTheme();
    }

    public void setHomeTheme(int state, boolean save) {
        homeTheme = state;
        if (save) {
            SettingsStore.setHomeTheme(state);
        }
    }

    /** The BottomStyle state. */
    public int getBottomTheme() {
        return bottomTheme != null ? bottomTheme
                : SettingsStore.getInt(KEY_BOTTOM_THEME, BottomStyle.NEWMIMICRY.getState());
    }

    public void setBottomTheme(int state, boolean save) {
        bottomTheme = state;
        if (save) {
            SettingsStore.putInt(KEY_BOTTOM_THEME, state);
        }
    }

    /** BarStyle and BottomStyle share their values and their setting. */
    public void setBarStyle(int state, boolean save) {
        setBottomTheme(state, save);
    }

    /** The no-trace mode the tab panels store under "ignore": 0 off, 1 simple, 2 strong. */
    public int getIgnoreMode() {
        return SettingsStore.getInt(KEY_IGNORE, 0);
    }

    public int getNoTraceMode() {
        return getIgnoreMode();
    }

    /** 2 strips the X-Requested-With and X-Wap-Profile headers from page requests. */
    public int getHeaderMode() {
        return SettingsStore.getInt(KEY_HEADER_MODE, 0);
    }

    /** Whether a browser core other than the default one is selected. */
    public boolean isCoreChanged() {
        return SettingsStore.getMode() != 0;
    }

    /**
     * The extension API script with its #yujianreplace...# placeholders; the built-in polyfill
     * until the server sends a newer one.
     */
    public String getCrxScript() {
        if (crxScript == null) {
            crxScript = SettingsStore.getString(KEY_CRX_SCRIPT, JsScripts.extensionPolyfillScript);
        }
        return crxScript;
    }

    public void setCrxScript(String script, boolean save) {
        crxScript = script;
        if (save) {
            SettingsStore.putString(KEY_CRX_SCRIPT, script);
        }
    }

    /** The same extension API script, injected into extension pages. */
    public String getCrxObjectJs() {
        return getCrxScript();
    }

    /** The GM_* API template wrapped around user scripts; the built-in one until the server sends one. */
    public String getUserScript() {
        if (userScript == null) {
            userScript = SettingsStore.getString(KEY_USER_SCRIPT, JsScripts.userScriptApiScript);
        }
        return userScript;
    }

    public void setUserScript(String script, boolean save) {
        userScript = script;
        if (save) {
            SettingsStore.putString(KEY_USER_SCRIPT, script);
        }
    }

    /** Hosts, comma separated, whose pages get no injected rules. */
    public void setSniffWhite(String hosts) {
        sniffWhite = TextUtils.isEmpty(hosts) ? new String[0] : hosts.split(",");
    }

    /** True when an entry of the sniff white list is in hostAndPath or starts url. */
    public boolean matchesSniffWhite(String url, String hostAndPath) {
        for (String host : sniffWhite) {
            host = host.trim();
            if (!host.isEmpty() && (hostAndPath.contains(host) || url.startsWith(host))) {
                return true;
            }
        }
        return false;
    }

    /** Asks the page client to open the next link in a new tab. */
    public void setOpenInNewTab(boolean open) {
        openInNewTab = open;
    }

    public boolean isOpenInNewTab() {
        return openInNewTab;
    }

    /** While true, restored tabs all load in the background and none takes the focus. */
    public boolean getFlagS() {
        return flagS;
    }

    /** The tab panel is gone: the favicons and thumbnails it loaded are let go. */
    public void onTabPanelClosed() {
        Glide.get(this).clearMemory();
    }

    /** Starts the launcher screen in a new task, then ends this process. */
    public void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        exitApp();
    }

    public void exit() {
        exitApp();
    }
}
