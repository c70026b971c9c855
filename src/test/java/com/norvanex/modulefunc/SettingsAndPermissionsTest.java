package com.norvanex.modulefunc;

import com.example.moduledatabase.config.ui.HomeStyle;
import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.model.style.ThemeStyle;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.settings.enums.BottomStyle;
import com.norvanex.modulebase.events.PowerBean.Status;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.store.PowerDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * What the setting screens and permission prompts write is what the browser reads, also after a
 * restart (a new BrowserSettings or application object reading the stores again).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPermissionsTest {
    private BaseApplication app;

    @Before
    public void setUp() throws Exception {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        StartLoad.await();
        DatabaseHelper.instance = null; // a helper of an earlier test points at that test's files
        new BrowserSettings(); // the settings of an earlier test are gone
    }

    @Test
    public void sitePermissionsAskUntilAnsweredAndKeepAfterRestart() {
        assertEquals(Status.ask, PowerDao.getStatus("a.com"));

        // "Always deny" on the leave-site prompt, then "allow" on the copy prompt of the same site.
        PowerDao.saveOrUpdate("a.com", "A", "OUT", 1);
        assertEquals(Status.deny, PowerDao.getStatus("a.com"));
        assertEquals(Status.ask, PowerDao.getCopyStatus("a.com"));
        PowerDao.saveOrUpdate("a.com", "A", "COPY", 0);
        assertEquals(Status.allow, PowerDao.getCopyStatus("a.com"));
        assertEquals(Status.deny, PowerDao.getStatus("a.com"));
        assertEquals(1, PowerDao.getAll().size());
        PowerDao.saveOrUpdate("b.com", "", "PACE", 1);
        assertEquals(Status.deny, PowerDao.getPaceStatus("b.com"));
        assertEquals(Status.ask, PowerDao.getPaceStatus("a.com"));

        new BrowserSettings();
        assertEquals(Status.deny, PowerDao.getStatus("a.com"));
        assertEquals(Status.allow, PowerDao.getCopyStatus("a.com"));
    }

    @Test
    public void browserSettingsSavedOnScreensAreReadAfterRestart() {
        BrowserSettings settings = BrowserSettings.getInstance();
        assertTrue(settings.isGesture());
        assertFalse(settings.isOpenLinkInNewWindow());
        assertFalse(settings.isTouchHideBottom());

        settings.setNaviUrl("https://home.example.com/", true);
        settings.setSearchEngineTag("https://s.example.com/?q=%s", true);
        settings.setGesture(false, true);
        settings.setTopFresh(false, false); // this process only
        settings.setNewPage(true);
        settings.setTouchHideBottom(true);
        settings.setUserAgent("Mozilla/5.0 Desktop");
        settings.setFullScreenMode(true, true);
        assertFalse(settings.isTopFresh());

        BrowserSettings restarted = new BrowserSettings();
        assertSame(restarted, BrowserSettings.getInstance());
        assertEquals("https://home.example.com/", restarted.getHomeUrl());
        assertEquals("https://s.example.com/?q=%s", SettingsStore.getSearchEngine());
        assertFalse(restarted.isGesture());
        assertTrue(restarted.isTopFresh());
        assertTrue(restarted.isOpenLinkInNewWindow());
        // The web views read the "new page" switch from the store themselves.
        assertTrue(SettingsStore.getBoolean("newpage", false));
        assertTrue(restarted.isTouchHideBottom());
        assertEquals("Mozilla/5.0 Desktop", restarted.getUserAgent());
        assertTrue(restarted.isSystemSupported());

        // A home page chosen for this session only is not kept.
        restarted.setNaviUrl("https://other.example.com/", false);
        assertEquals("https://home.example.com/", new BrowserSettings().getNaviUrl());
    }

    @Test
    public void lookChosenOnThemeScreensIsKeptAndNightFollowsTheSystem() {
        assertEquals(ThemeStyle.NEWMIMICRY.getState(), app.getThemeType());
        assertEquals(1, app.getIconStyle());
        assertEquals(BottomStyle.NEWMIMICRY.getState(), app.getBottomTheme());

        // The flat look of the theme screen.
        app.setTheme(ThemeStyle.FLAT.getState(), true);
        app.setHomeTheme(HomeStyle.QUARK.getState(), true);
        app.setBottomTheme(BottomStyle.OLD.getState(), true);
        // Previewing another theme without saving it.
        app.setTheme(ThemeStyle.NEWMIMICRY.getState(), false);
        assertEquals(1, app.getIconStyle());

        BaseApplication restarted = new BaseApplication();
        assertEquals(ThemeStyle.FLAT.getState(), restarted.getThemeType());
        assertTrue(restarted.isDarkTheme());
        assertEquals(0, restarted.getIconStyle());
        assertEquals(HomeStyle.QUARK.getState(), restarted.getHomeTheme());
        assertEquals(HomeStyle.QUARK.getState(), SettingsStore.getHomeTheme());
        assertEquals(BottomStyle.OLD.getState(), restarted.getBottomTheme());

        // Night follows a dark system unless "follow the system" is switched off.
        assertFalse(app.isNightMode());
        assertEquals(-1, app.getNightMode());
        RuntimeEnvironment.setQualifiers("+night");
        SettingsStore.putInt("nightmode", 1);
        assertTrue(app.isNightMode());
        assertEquals(1, app.getNightMode());
        SettingsStore.putBoolean("withsys", false);
        assertFalse(app.isNightMode());
        assertEquals(-1, app.getNightMode());
    }
}
