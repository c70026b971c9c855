package com.example.moduledatabase.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.example.moduledatabase.beans.style.UiStyle;
import com.example.moduledatabase.config.ui.HomeStyle;

/**
 * Static access to the browser's settings file. Values are written with apply. Until init runs,
 * the application instance is used as the context.
 */
public class SettingsStore {
    private static final String PREFS_NAME = "settings";

    public static final String ENABLED_KEY = "enabled";
    public static final String KEY_1 = "key_1";
    public static final String KEY_2 = "key_2";
    public static final String KEY_3 = "key_3";
    public static final String KEY_4 = "key_4";
    public static final String KEY_5 = "key_5";
    public static final String KEY_6 = "key_6";
    public static final String KEY_7 = "key_7";
    public static final String KEY_CAN_FRESH = "canfresh";
    public static final String KEY_CAN_GO_BACK = "cangoback";
    public static final String KEY_CHANGED = "themechanged";
    public static final String KEY_DIRECT_GO_OPEN = "directgoopen";
    public static final String KEY_GESTURE = "gesture";
    public static final String KEY_ICONS_SAVED = "iconssaved";
    public static final String KEY_LEGACY_FLAG = "legacyflag";
    public static final String KEY_TOP_FRESH = "topfresh";
    /** Built-in light apps by code: whether each is on the home grid. */
    public static final String LIGHT_APP_0 = "lightapp_0";
    public static final String LIGHT_APP_1 = "lightapp_1";
    public static final String LIGHT_APP_2 = "lightapp_2";
    public static final String LIGHT_APP_7 = "lightapp_7";
    public static final String LIGHT_APP_8 = "lightapp_8";
    public static final String LIGHT_APP_9 = "lightapp_9";
    public static final String LIGHT_APP_12 = "lightapp_12";
    public static final String SHOW_ABOUT_HISTORY = "showabouthistory";
    public static final String TEMP_KEY = "nighttype";
    /** Set once the VIP membership has been granted on this device. */
    public static final String vipKey = "vipflag";

    private static final String KEY_HOME_THEME = "hometheme";
    private static final String KEY_UI_STYLE = "uistyle";
    private static final String KEY_SEARCH_ENGINE = "searchengine";
    private static final String KEY_NAVI_URL = "naviurl";
    private static final String KEY_MODE = "coremode";
    private static final String KEY_NO_IMG = "noimg";
    private static final String KEY_FONTS_COLOR = "fontscolor";
    private static final String KEY_SEARCH_TEXT_COLOR = "searchtextcolor";
    private static final String KEY_USE_LOGO = "uselogo";
    private static final String KEY_LOGO = "logo";
    private static final String KEY_BACKGROUND = "backgroundimage";
    private static final String KEY_FULL_SCREEN = "fullscreen";
    private static final String KEY_PAD_MODE = "padmode";
    private static final String KEY_ADBLOCK = "adblock";
    private static final String KEY_LEGACY_MODE = "legacymode";
    private static final String KEY_LEGACY_LAYOUT = "legacylayout";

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
        prefs().edit().putString(key, value).apply();
    }

    public static void saveString(String key, String value) {
        putString(key, value);
    }

    public static String getValue(String key, String defValue) {
        return getString(key, defValue);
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

    /** The HomeStyle state of the native home page. */
    public static int getHomeTheme() {
        return getInt(KEY_HOME_THEME, HomeStyle.NEWMIMICRY.getState());
    }

    public static void setHomeTheme(int state) {
        putInt(KEY_HOME_THEME, state);
    }

    /** The UiStyle state. */
    public static int getUiStyle() {
        return getInt(KEY_UI_STYLE, UiStyle.NEWMIMICRY.getState());
    }

    public static void setUiStyle(int state) {
        putInt(KEY_UI_STYLE, state);
    }

    /** The search engine URL template, or "default" for the first engine. */
    public static String getSearchEngine() {
        return getString(KEY_SEARCH_ENGINE, "default");
    }

    public static void saveSearchEngineTag(String engine) {
        putString(KEY_SEARCH_ENGINE, engine);
    }

    /** The navigation (home) page; the built-in homepage unless the user picked another. */
    public static String getNaviUrl() {
        return getString(KEY_NAVI_URL, "file:///android_asset/pages/homepage.html");
    }

    public static void saveNaviUrl(String url) {
        putString(KEY_NAVI_URL, url);
    }

    /** The selected browser core type. */
    public static int getMode() {
        return getInt(KEY_MODE, 0);
    }

    public static void setMode(int mode) {
        putInt(KEY_MODE, mode);
    }

    /** No-image mode: 0 shows images, 1 hides them off wifi, 2 always hides them. */
    public static int getNoImgMode() {
        return getInt(KEY_NO_IMG, 0);
    }

    /** Title colour of the home grid icons. */
    public static int getFontsColor() {
        return getInt(KEY_FONTS_COLOR, 0xFF333333);
    }

    /** Same setting as getFontsColor. */
    public static int getLightAppFontColor() {
        return getFontsColor();
    }

    /** Text colour of the home search box outside night mode. */
    public static int getSearchTextColor() {
        return getInt(KEY_SEARCH_TEXT_COLOR, Color.WHITE);
    }

    public static boolean isLogoEnabled() {
        return getBoolean(KEY_USE_LOGO, true);
    }

    /** The home logo: an http(s) URL or a file path; empty for the built-in logo. */
    public static String getLogo() {
        return getString(KEY_LOGO, "");
    }

    /** The home background: an http(s) URL or a file path; empty for none. */
    public static String getBackgroundImagePath() {
        return getString(KEY_BACKGROUND, "");
    }

    public static boolean isFullScreenMode() {
        return getBoolean(KEY_FULL_SCREEN, false);
    }

    public static void setFullScreenMode(boolean fullScreen) {
        putBoolean(KEY_FULL_SCREEN, fullScreen);
    }

    public static boolean isPadMode() {
        return getBoolean(KEY_PAD_MODE, false);
    }

    public static boolean isAdblock() {
        return getBoolean(KEY_ADBLOCK, true);
    }

    public static void setAdblock(boolean enabled) {
        putBoolean(KEY_ADBLOCK, enabled);
    }

    public static void setLegacyModeEnabled(boolean enabled) {
        putBoolean(KEY_LEGACY_MODE, enabled);
    }

    public static void setLegacyLayoutEnabled(boolean enabled) {
        putBoolean(KEY_LEGACY_LAYOUT, enabled);
    }

    public static boolean isVideoLibEnabled() {
        return getBoolean(LIGHT_APP_0, true);
    }

    public static boolean isTaobaoEnabled() {
        return getBoolean(LIGHT_APP_1, true);
    }

    public static boolean isTranslateEnabled() {
        return getBoolean(LIGHT_APP_2, true);
    }

    public static boolean isEveryday500Enabled() {
        return getBoolean(LIGHT_APP_7, true);
    }

    public static boolean isMusicEnabled() {
        return getBoolean(LIGHT_APP_8, true);
    }

    /** The VIP icon shows only once a membership has been granted. */
    public static boolean isVipEnabled() {
        return getBoolean(LIGHT_APP_9, false);
    }

    public static void setVipEnabled(boolean enabled) {
        putBoolean(LIGHT_APP_9, enabled);
    }

    public static boolean isJingxuanEnabled() {
        return getBoolean(LIGHT_APP_12, true);
    }

    /** Whether the VIP flag has ever been written, i.e. a membership was granted before. */
    public static boolean hasVipFlag() {
        return prefs().contains(vipKey);
    }
}
