/*
 * Drives the main screen end to end under Robolectric. Each test starts MainActivity with
 * start(...) and then plays page events by calling the WebViewClient and WebChromeClient that the
 * app set on the current engine. After each posted event or callback, the tests call idle or
 * drainPool before asserting. Results are read from views, the shadow's recorded loads, the
 * history database and the settings store. Steps inside a test build on each other, so their order
 * matters.
 */
package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.example.moduledatabase.dao.AdWhiteDao;
import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.sql.model.AdBlockBean;
import com.example.modulewebExposed.beans.UrlBean;
import com.example.modulewebExposed.views.MutiWebYjSearchView;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulewebbase.utils.WebViewController;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.example.moduledatabase.dao.HistoryDao;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;
import com.norvanex.modulebase.beans.AdRuleBeans;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.store.AdBlockDao;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebsys.view.SysInerWebView;
import com.vellanex.lineght.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import cn.vellanex.MainActivity;
import custom.YjWebView;

/**
 * The browsing jobs through the program's own start: MainActivity with a launch intent, pages in
 * the tabs' engine WebViews (Robolectric records the loads), page events played through the
 * engine's own clients.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsingJobsTest extends MainScreenTest {
    private static final String PAGE = "http://127.0.0.1/a.html";
    private static final String PAGE_B = "http://127.0.0.1/b.html";
    /**
     * A different host from PAGE, so leaving PAGE for it counts as an outside link.
     */
    private static final String OTHER_SITE = "http://other.test/c.html";

    // ---- 1. opening a URL

    @Test
    public void launchUrlLoadsOnUcCoreAndOnSystemCoreAndPageReportsTitleAndProgress() throws Exception {
        start(PAGE);
        assertEquals(CoreType.UCWEBVIEW.getState(), tab().getCoreTag());
        assertTrue(tab().getCurrentView() instanceof com.uc.webview.export.WebView);
        assertEquals(PAGE, loadedUrl());
        assertPageEventsReachTitleBar("Page on UC");

        // the core button posts CHANGECORE: the page opens again on the system core
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, ""));
        // The core switch is asserted only after idle(0), not right after the post.
        idle(0);
        assertEquals(CoreType.SYSWEBVIEW.getState(), tab().getCoreTag());
        assertTrue(engine() instanceof SysInerWebView);
        assertEquals(PAGE, loadedUrl());
        // The same title, progress and history checks pass on the second engine, so that path does
        // not depend on the core.
        assertPageEventsReachTitleBar("Page on system core");
        // a system page with no history yet has no current entry
        assertNull(new SysInerWebView(home).copyMyBackForwardList().getCurrentItem());
    }

    /** The page title as the bottom bar's address button shows it. */
    private String titleShown() {
        // Child 0 of bottomContainer must be a BaseBottom; the cast fails if another view comes
        // first.
        ViewGroup bottom = home.findViewById(R.id.bottomContainer);
        return ((BaseBottom) bottom.getChildAt(0)).getText();
    }

    private void assertPageEventsReachTitleBar(String title) throws Exception {
        WebView engine = engine();
        ProgressBar progress = home.findViewById(R.id.homeProgress);
        // Order matters: onPageStarted shows the progress bar, progress and title follow, and
        // onPageFinished hides the bar.
        Shadows.shadowOf(engine).getWebViewClient().onPageStarted(engine, PAGE, null);
        Shadows.shadowOf(engine).getWebChromeClient().onProgressChanged(engine, 40);
        Shadows.shadowOf(engine).getWebChromeClient().onReceivedTitle(engine, title);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(title, titleShown());
        Shadows.shadowOf(engine).getWebViewClient().onPageFinished(engine, PAGE);
        assertEquals(View.GONE, progress.getVisibility());
        // the finished page is the newest entry of the browsing history
        drainPool();
        Cursor history = HistoryDao.getHistoryCursor();
        assertTrue(history.moveToFirst());
        // Column 1 of the history cursor holds the page title; moveToFirst is false when no entry
        // was written.
        assertEquals(title, history.getString(1));
        history.close();
    }

    @Test
    public void withoutH5ContainerTheUcCoreFailsAndThePageOpensOnTheSystemCore() throws Exception {
        // On a device without the mPaaS H5 container the service lookup answers null.
        Field service = MicroApplicationContext.class.getDeclaredField("h5Service");
        // The container is taken out by reflection and put back in finally, so the tests that
        // follow see it again even when start throws.
        service.setAccessible(true);
        MicroApplicationContext mpaas = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        Object h5 = service.get(mpaas);
        service.set(mpaas, null);
        try {
            start(PAGE);
        } finally {
            service.set(mpaas, h5);
        }
        assertEquals(CoreType.SYSWEBVIEW.getState(), tab().getCoreTag());
        assertTrue(engine() instanceof SysInerWebView);
        assertEquals(PAGE, loadedUrl());
        // A non-empty result means some view of the latest dialog shows the core_no_support text.
        assertFalse(texts(ShadowDialog.getLatestDialog(), home.getString(R.string.core_no_support)).isEmpty());
        // its third button, like its first, opens the page about the cores
        clickInLatestDialog(home.getString(R.string.core_error_2));
        idle(500);
        // The expected address is built from ApiUrls.clubUrl(), so the test follows whatever base
        // that method returns.
        assertEquals(ApiUrls.clubUrl() + "archives/13/", loadedUrl());
    }

    // ---- 2. ad blocking

    @Test
    public void loadedRulesBlockResourcesOfThePageUnlessTheSiteIsWhitelisted() throws Exception {
        start(PAGE);
        // an imported rule list (a local file) and a rule of the rule table
        File list = File.createTempFile("rules", ".txt");
        // The list file holds one host per line; here one host.
        Files.write(list.toPath(), "ads.list.test\n".getBytes());
        AdRuleBeans imported = new AdRuleBeans();
        imported.setUrl(list.getPath());
        imported.setLocalPath(list.getPath());
        // Stored under "blockrule" as the JSON of an AdRuleBeans whose local path points at the
        // temp file.
        SettingsStore.putString("blockrule", new Gson().toJson(imported));
        AdBlockDao.insert(new AdBlockBean(0, "ads.table.test", 2, "", "", "", "md5-ads-table"));
        // Rules are handed over at load time, so loadRules runs again after each change, as after
        // the whitelist insert below.
        loadRules();

        assertBlocked(intercept("http://ads.list.test/banner.js"));
        assertBlocked(intercept("http://ads.table.test/track.gif"));
        assertNull(intercept("http://127.0.0.1/app.js"));
        // Each of the two blocked requests counts once; the allowed app.js adds nothing.
        assertEquals(2, tab().getAdNum());

        // The whitelist entry is the page's host, not the resource's, yet after the reload even
        // the table-listed ads.table.test resource passes.
        new AdWhiteDao(home).insertIfAbsent("127.0.0.1");
        loadRules();
        assertNull(intercept("http://ads.table.test/track.gif"));
    }

    private static void loadRules() {
        AdBlocker.getInstance().loadRules(null, AdBlockDao.getUrlAndHostRules(),
                new AdWhiteDao(RuntimeEnvironment.getApplication()).getAllUrls());
    }

    private WebResourceResponse intercept(String url) {
        WebView engine = engine();
        return Shadows.shadowOf(engine).getWebViewClient().shouldInterceptRequest(engine, request(url, false));
    }

    private static void assertBlocked(WebResourceResponse response) throws Exception {
        assertNotNull(response);
        // A blocked request gets a response with an empty body (read returns -1 at once); a null
        // response instead lets the engine fetch the resource.
        assertEquals(-1, response.getData().read());
    }

    // ---- 3. per-site permissions

    @Test
    public void outsideLinkFollowsTheSitesOutPermission() throws Exception {
        BrowserSettings.getInstance().setConfirmOption(true, false);
        start(PAGE);

        // ask (nothing stored): the link waits for the user, who blocks the site for good
        assertTrue(followLink(OTHER_SITE));
        idle(0);
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position 4 of the dialog's list is the choice that stores deny, as the PowerDao
        // assertion below checks.
        menu.performItemClick(null, 4, 4);
        idle(0);
        drainPool();
        assertEquals(PowerBean.Status.deny, PowerDao.getOutStatus("127.0.0.1"));

        // deny: the link is refused with a notice
        assertTrue(followLink(OTHER_SITE));
        assertEquals(home.getString(R.string.tip_block_settle), ShadowToast.getTextOfLatestToast());
        // After the refusal the engine's last load is still PAGE.
        assertEquals(PAGE, loadedUrl());

        // allow: the engine goes on to the other site
        PowerDao.saveOrUpdate("127.0.0.1", "", PowerDao.COLUMN_OUT, 0);
        // followLink's result reads as the override decision: true holds the link back, false lets
        // the engine load it.
        assertFalse(followLink(OTHER_SITE));
    }

    // ---- 4. tabs

    @Test
    public void tabEventsOpenSwitchAndCloseTabs() {
        start(PAGE);
        YjWebView first = tab();
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ADDTAB, ""));
        idle(0);
        assertEquals(2, home.getTabsManager().size());
        assertShown(1);
        // The tab added by ADDTAB shows the home page rather than a URL.
        assertTrue(tab().checkIsHomePage());

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, PAGE_B));
        idle(0);
        assertEquals(3, home.getTabsManager().size());
        assertShown(2);
        assertEquals(PAGE_B, loadedUrl());

        // SELECTPAGE and DELETETAB carry the tab index as a string.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "0"));
        idle(0);
        assertShown(0);
        assertSame(first, tab());

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DELETETAB, "0"));
        idle(0);
        assertEquals(2, home.getTabsManager().size());
        assertEquals(-1, home.getTabsManager().indexOf(first));
        // The deleted tab is not just removed from the manager but also emptied of its child
        // views.
        assertEquals(0, first.getChildCount());
        // Tabs were [first, home tab, PAGE_B]; deleting index 0 leaves [home tab, PAGE_B], so
        // index 0 is now the home tab.
        assertShown(0);
        assertTrue(tab().checkIsHomePage());
    }

    private void assertShown(int index) {
        assertEquals(index, home.getTabsManager().getCurrentIndex());
        // Only the current tab is attached to rootContainer, always as its single child.
        assertEquals(1, home.rootContainer.getChildCount());
        assertSame(tab(), home.rootContainer.getChildAt(0));
    }

    @Test
    public void lastTabsAreRestoredAtStartAndSavedAgainBeforeTheyAreOpened() throws Exception {
        // the pages of the last run, as TabManager.saveTabs leaves them, restored without asking
        SettingsStore.putString("destoryurlv2", new Gson().toJson(Arrays.asList(
                new UrlBean(PAGE, "A"), new UrlBean(PAGE_B, "B"))));
        SettingsStore.putInt("autostorev2", 1);
        // No launch URL, so the start tab plus the restored pages make up the tabs.
        start(null);
        drainPool();
        drainPool();
        idle(0);
        // the start tab, then the two pages: the last one is loaded and shown, the other waits
        assertEquals(3, home.getTabsManager().size());
        assertShown(2);
        assertEquals(PAGE_B, loadedUrl());
        // Tab 1 keeps PAGE as a pending load and loads nothing until it is selected.
        assertEquals(PAGE, home.getTabsManager().getTab(1).getDalyLoad());

        // leaving the app saves both pages, also the one not opened yet
        controller.pause();
        drainPool();
        String saved = SettingsStore.getString("destoryurlv2", "");
        // The saved string is passed as the failure message so a mismatch shows what was stored.
        assertTrue(saved, saved.contains(PAGE) && saved.contains(PAGE_B));
        controller.resume();

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "1"));
        idle(0);
        assertShown(1);
        // Selecting tab 1 loads its pending page on the engine now shown.
        assertEquals(PAGE, loadedUrl());
    }

    @Test
    public void noTracePagesKeepNoCookiesOrStorageAndAreNotSavedForRestore() throws Exception {
        start(PAGE);
        // this page on the system core, the next one on the UC core
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, ""));
        idle(0);
        // Set before no-trace mode is turned on; the getCookie assertion below shows that enabling
        // the mode removes it.
        CookieManager.getInstance().setCookie(PAGE, "sid=1");
        // the tab panel's strong no-trace choice
        SettingsStore.putInt("ignore", 2);
        home.getTabController().setNoTraceMode(2);
        assertFalse(engine().getSettings().getDomStorageEnabled());
        assertFalse(CookieManager.getInstance().acceptCookie());
        assertNull(CookieManager.getInstance().getCookie(PAGE));

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, PAGE_B));
        idle(0);
        // The new tab, on the other core, also starts with DOM storage off.
        assertEquals(PAGE_B, loadedUrl());
        assertFalse(engine().getSettings().getDomStorageEnabled());
        // a page finished in no-trace mode stays out of the history
        Shadows.shadowOf(engine()).getWebViewClient().onPageFinished(engine(), PAGE_B);
        drainPool();
        Cursor history = HistoryDao.getHistoryCursor();
        assertEquals(0, history.getCount());
        history.close();

        controller.pause();
        drainPool();
        // The default "unsaved" tells an empty saved list apart from one never written: the save
        // ran and stored no pages.
        assertEquals("", SettingsStore.getString("destoryurlv2", "unsaved"));
    }

    // ---- 5. aggregated search

    @Test
    public void searchAddressOpensTheAggregatedSearchViewInTheTab() throws Exception {
        start(PAGE);
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, "yjsearch://go?q=天气"));
        idle(500);
        assertTrue(tab().getCurrentView() instanceof MutiWebYjSearchView);
        // The address button shows the search query rather than the address.
        assertEquals("天气", titleShown());
        drainPool();
        assertEquals("yjsearch://go?q=天气", tab().getUrl());

        // back in front, the search tells the screen its own address
        List<Object> shared = new ArrayList<>();
        // A dynamic proxy stands in for the screen and records only shareUrl arguments; every call
        // returns null, so resumeCurrent must not call a WebViewController method with a primitive
        // return type, which would throw on unboxing.
        WebViewController screen = (WebViewController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebViewController.class}, (proxy, method, args) -> {
                    if (method.getName().equals("shareUrl")) {
                        shared.add(args[0]);
                    }
                    return null;
                });
        ((MutiWebYjSearchView) tab().getCurrentView()).resumeCurrent(null, screen);
        // Exactly one shareUrl call, carrying the search address.
        assertEquals(List.of("yjsearch://go?q=天气"), shared);
    }

    // ---- helpers

    private String loadedUrl() {
        // Reads the last URL that the shadow of the current engine recorded as loaded.
        return Shadows.shadowOf(engine()).getLastLoadedUrl();
    }
}
