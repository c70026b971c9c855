package com.example.moduledatabase;

import com.example.moduledatabase.prefs.MmkvHelper;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.prefs.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * The preference stores as the screens use them; the application's onCreate has initialised
 * SettingsStore, SharedPrefs and MMKV.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void firstRunSettingsAndVipFlag() {
        assertEquals("file:///android_asset/pages/homepage.html", SettingsStore.getNaviUrl());
        assertEquals("default", SettingsStore.getSearchEngine());
        assertTrue(SettingsStore.isVideoLibEnabled());
        assertFalse(SettingsStore.isVipEnabled());

        SettingsStore.saveSearchEngineTag("https://s.com/?q=%s");
        assertEquals("https://s.com/?q=%s", SettingsStore.getSearchEngine());
        // The VIP flag counts as granted once written, whatever its value.
        assertFalse(SettingsStore.hasVipFlag());
        SettingsStore.putBoolean(SettingsStore.vipKey, false);
        assertTrue(SettingsStore.hasVipFlag());
    }

    @Test
    public void loginCookieLogsInRefreshesAndLogsOut() {
        assertEquals("", SharedPrefs.getLoginCookie());
        SharedPrefs.saveLoginCookie("sid=1");
        SharedPrefs.updateCookie("");
        assertEquals("sid=1", SharedPrefs.getLoginCookie());
        SharedPrefs.updateCookie("sid=2");
        assertEquals("sid=2", SharedPrefs.getLoginCookie());
        SharedPrefs.saveLoginCookie(null);
        assertEquals("", SharedPrefs.getLoginCookie());
    }

    @Test
    public void siteUserAgentsAndExtensionStorageAreKept() {
        // The web view reads a site's user agent under "ua" + md5(host) after its own init.
        SharedPrefsHelper.init(RuntimeEnvironment.getApplication());
        SharedPrefsHelper.putString("ua1f2e", "Mozilla/5.0 Desktop");
        assertEquals("Mozilla/5.0 Desktop", SharedPrefsHelper.getString("ua1f2e", ""));

        // Extension storage is used without any init call.
        assertEquals("[]", MmkvHelper.decodeString("ext", "[]"));
        MmkvHelper.encodeString("ext", "[\"a\"]");
        assertEquals("[\"a\"]", MmkvHelper.decodeString("ext", "[]"));
    }
}
