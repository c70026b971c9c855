/*
 * Robolectric end-to-end tests of the browser's home screen, built on the helpers inherited from
 * MainScreenTest (start, idle, settle, opened, find, press, engine, engineClient and others). Each
 * test starts the home activity on a loopback page or on the home page. It then acts as the user
 * or as the web view would, by calling the engine's WebViewClient callbacks, the JSInterface
 * bridge object, EventBus events or views directly. Finally it checks the dialogs, toasts, started
 * intents, stored rows or evaluated JavaScript that result. Some tests clear singletons or write
 * store keys before starting, because that state outlives a single test, and one test puts a
 * static flag back in a finally block.
 */
package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.example.moduledatabase.prefs.SettingsStore;
import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.jsbridge.SearchEngine;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.grid.item.ResideGridItem;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.store.AdBlockDao;
import com.norvanex.modulefunc.store.AdBlockHistoryDao;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.moduleuser.adapter.SettleAdapter;
import com.norvanex.moduleuser.ui.view.JsEditDialog;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebbase.utils.SearchEngines;
import com.sun.net.httpserver.HttpServer;
import com.vellanex.lineght.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import custom.WebJsBridge;
import custom.YjWebView;

/**
 * Web pages and search from the program's start: the settings' sniff switch, the outside-link
 * prompt, a site's own browser core, the search screen's clipboard, Baidu's suggestions, engines
 * sharing a root domain, split words and result rows without a picture, site log-ins, hidden page
 * elements and ad-block path rules.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSlipsTest extends MainScreenTest {
    /**
     * Both pages are on the loopback address with no port, so their host is 127.0.0.1. That is the
     * host the ad-block tests below look for in stored rows and in the evaluated rule call.
     */
    private static final String PAGE = "http://127.0.0.1/a.html";
    private static final String PAGE_B = "http://127.0.0.1/b.html";
    /**
     * Stores SHOWGUIDE as false before handing over to the inherited start, so every launch in
     * this class happens with that flag off.
     */
    @Override
    protected void start(String url) {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        super.start(url);
    }

    // ---- 1. sniffing

    @Test
    public void sniffSwitchOfTheSettingsSniffsThePagesVideos() throws Exception {
        start(PAGE);
        // Drawer grid entries are matched by their item id, not by position; entry 7 is expected
        // to open GuideActivity.
        tapDrawerGrid(7);
        Activity guide = opened(GuideActivity.class);
        idle(200);
        settle(0);
        ListView rows = guide.findViewById(R.id.lv_settle);
        int row = 0;
        // The loop has no upper bound, so it relies on a settings row of type 5 existing; the
        // index it stops at is then clicked.
        while (((SettleAdapter) rows.getAdapter()).getItem(row).getType() != 5) {
            row++;
        }
        // A null view is accepted by performItemClick, which still passes the position and id to
        // the list's item-click listener.
        rows.performItemClick(null, row, row);
        idle(0);
        // A request for an .mp4 path goes through shouldInterceptRequest, and with the switch on
        // the home activity's sniffer must then hold exactly that one video.
        engineClient().shouldInterceptRequest(engine(), request("http://127.0.0.1/media/clip.mp4", false));
        idle(0);
        assertEquals(1, home.getVideoSniffer().getVideos().size());
    }

    // ---- 2. outside links

    @Test
    public void outsideLinkIsNotAskedAgainOnceOpenedWithStopAsking() throws Exception {
        // The confirm option is set before start. The first link to another host is then expected
        // to be held back (followLink returns true) with a prompt shown.
        BrowserSettings.getInstance().setConfirmOption(true, false);
        start(PAGE);
        assertTrue(followLink("http://other.test/c.html"));
        idle(0);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Row 2 of the prompt's list is the stop-asking choice. Afterwards a third host is let
        // through (false), and the latest dialog is still the same object, so no new prompt was
        // made.
        find(ask.getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2);
        idle(0);
        assertFalse(followLink("http://third.test/d.html"));
        assertSame(ask, ShadowDialog.getLatestDialog());
    }

    // ---- 3. a site's browser core

    @Test
    public void coreSwitchFollowsTheFallbackCoreAndTheSiteKeepsItsCoreInNewTabs() throws Exception {
        start(PAGE);
        YjWebView tab = (YjWebView) home.getCurrentWebView();
        // the page's renderer is gone: the offered switch moves it to the system core
        engineClient().onRenderProcessGone(engine(), new RenderProcessGoneDetail() {
            // didCrash returning false reports a renderer that was stopped rather than one that
            // crashed; the test then expects a dialog offering the core switch.
            public boolean didCrash() {
                return false;
            }

            public int rendererPriorityAtExit() {
                return 0;
            }
        });
        idle(0);
        // press clicks the dialog button whose text is the changemycore string. The same tab
        // object then reports the system core tag, so the tab is switched in place.
        press(ShadowDialog.getLatestDialog(), home.getString(R.string.changemycore));
        assertEquals(CoreType.SYSWEBVIEW.getState(), tab.getCoreTag());
        // the drawer's switch then goes back to the default core, and says so
        switchCore();
        assertEquals(home.getString(R.string.core_tip1), ShadowToast.getTextOfLatestToast());
        assertEquals(CoreType.UCWEBVIEW.getState(), tab.getCoreTag());

        // switched to the system core in the drawer, the site opens on it in a new tab too
        switchCore();
        assertEquals(CoreType.SYSWEBVIEW.getState(), tab.getCoreTag());
        // A TOURLADDTAB event opens PAGE_B, which is on the same host, in a new tab. The 600 ms
        // wait comes before the current web view is read, and that view must carry the system core
        // tag too.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, PAGE_B));
        idle(600);
        assertEquals(CoreType.SYSWEBVIEW.getState(), home.getCurrentWebView().getCoreTag());
    }

    // ---- 4. the search screen

    @Test
    public void searchScreenOpenedOnTheHomePageOffersTheClipboard() throws Exception {
        start(null);
        // The clipboard holds a loopback address before the search screen opens, and the UrlText
        // box is expected to show it.
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText(null, "http://127.0.0.1/copied.html"));
        // A new intent with the screen_search action is delivered to the running home activity,
        // which must open the search activity.
        controller.newIntent(new Intent("screen_search"));
        idle(0);
        // Class.forName with asSubclass gives a typed Class for opened; asSubclass throws
        // ClassCastException if the named class is not an Activity.
        Activity search = opened(Class.forName("com.norvanex.moduleuser.ui.activitys.SearchActivity").asSubclass(Activity.class));
        idle(400);
        assertEquals("http://127.0.0.1/copied.html", ((EditText) search.findViewById(R.id.UrlText)).getText().toString());
    }

    // ---- 5. Baidu's suggestions

    @Test
    public void baiduSuggestionsKeepNoneOfTheRepliesEnd() throws Exception {
        HttpServer baidu = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baidu.createContext("/su", exchange -> {
            // The reply is a JavaScript callback wrapping an object. Only the two strings of its s
            // array must come back as suggestion names, with none of the callback's closing
            // characters attached.
            byte[] body = "window.baidu.sug({q:\"kot\",p:false,s:[\"kotlin\",\"kotlin tutorial\"]});".getBytes(StandardCharsets.UTF_8);
            // The length is counted in UTF-8 bytes, so the fixed Content-Length matches the body
            // written next.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        baidu.start();
        try {
            // the suggestion address of this build's resources, pointed at this machine
            Context app = RuntimeEnvironment.getApplication();
            Resources res = app.getResources();
            // Each getResources call builds a new Resources over the app's assets, metrics and
            // configuration, and every id except serverurl falls through to the real string.
            Context here = new ContextWrapper(app) {
                @Override
                public Resources getResources() {
                    return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                        @Override
                        public String getString(int id) {
                            return id == com.norvanex.modulenetrequest.R.string.serverurl
                                    ? "http://127.0.0.1:" + baidu.getAddress().getPort() + "/su?wd=" : super.getString(id);
                        }
                    };
                }
            };
            ArrayList<String> names = new ArrayList<>();
            for (HomeHistoryBean suggestion : SearchEngine.getInstance().fetchBaiduSuggestions(here, "kot")) {
                names.add(suggestion.getName());
            }
            assertEquals(List.of("kotlin", "kotlin tutorial"), names);
        } finally {
            // stop(0) closes the server without waiting; it sits in finally so that a failed
            // assertion leaves no socket listening.
            baidu.stop(0);
        }
    }

    // ---- 6. engines on one root domain

    @Test
    @Config(instrumentedPackages = "com.umeng")
    public void pictureEngineOnTheDomainOfAWebEngineSearchesPictures() throws Exception {
        // the engine list the server sent last
        SettingsStore.putString("enginecache", "[{\"name\":\"Web\",\"url\":\"http://look.test/web?q=%s\",\"icon\":\"\"},"
                + "{\"name\":\"Pictures\",\"url\":\"http://pics.look.test/img?q=%s\",\"icon\":\"\"}]");
        // Clearing the singleton field makes the next getInstance build a new engine list after
        // the cache was written.
        ReflectionHelpers.setStaticField(SearchEngines.class, "instance", null);
        // The test expects row 1 of the picker to choose the second cached engine, Pictures.
        startAndPickEngineRow(1);
        EditText box = home.findViewById(R.id.homepage_tx);
        box.setText("cats");
        // onEditorAction with IME_ACTION_SEARCH runs the box's editor-action handling the way the
        // keyboard's search key would.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle(600);
        assertEquals("http://pics.look.test/img?q=cats", shadowOf(engine()).getLastLoadedUrl());
    }

    /**
     * With only one engine cached, row 1 of the picker is the entry that opens the input dialog
     * for an own engine.
     */
    @Test
    public void ownEngineTypedBeforeTheServersListKeepsTheListedEngines() throws Exception {
        SettingsStore.putString("enginecache", "[{\"name\":\"Web\",\"url\":\"http://look.test/web?q=%s\",\"icon\":\"\"}]");
        // the server's list came before and the search screen let the engines go: rebuilt, they
        // start from the cache and fetch nothing
        boolean loaded = ReflectionHelpers.getStaticField(SearchEngines.class, "loaded");
        ReflectionHelpers.setStaticField(SearchEngines.class, "loaded", true);
        ReflectionHelpers.setStaticField(SearchEngines.class, "instance", null);
        try {
            startAndPickEngineRow(1);
            Dialog input = ShadowDialog.getLatestDialog();
            find(input.getWindow().getDecorView(), EditText.class).setText("Mine$http://mine.test/s?w=");
            press(input, home.getString(R.string.start_use));
            idle(0);
            // the cached engine stays beside the new one and the edit entry
            assertEquals("Web", SearchEngines.getInstance(home).getEngines().get(0).getName());
            // Three entries are expected: the cached Web engine first, then the new engine and the
            // edit entry, whose order is not checked.
            assertEquals(3, SearchEngines.getInstance(home).getEngines().size());
        } finally {
            ReflectionHelpers.setStaticField(SearchEngines.class, "loaded", loaded);
        }
    }

    /**
     * Starts on the home page, taps fl_left to open the engine picker dialog and clicks the given
     * row of its list. Callers then check whatever that row opened.
     */
    private void startAndPickEngineRow(int row) throws Exception {
        start(null);
        settle(0);
        home.findViewById(R.id.fl_left).performClick();
        idle(0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, row, row);
        idle(0);
    }

    // ---- 7, 8. split words, a result row without a picture, a script's description

    @Test
    public void resultRowWithoutPictureSplitsItsWordsAndScriptKeepsItsDescription() throws Exception {
        start(PAGE);
        // a web result (Google's rows carry no picture)
        YjSearchResultBean row = new YjSearchResultBean();
        // The em tags are dropped and the title is joined to the introduction, whose leading space
        // keeps the words apart: "Kotlin tips" plus " for beginners" gives "Kotlin tips for
        // beginners".
        row.setTitle("Kotlin <em>tips</em>");
        row.setIntroduction(" for beginners");
        row.setUrl("http://127.0.0.1/kotlin.html");
        row.setBottom("127.0.0.1");
        ArrayList<YjSearchResultBean> rows = new ArrayList<>(List.of(row));
        // Null for the last two adapter arguments and a new FrameLayout as parent are enough to
        // build row 0's view.
        View view = new YjSearchAdapter(home, rows, null, null).getView(0, null, new FrameLayout(home));
        // The long press on the title must be consumed (true) and open a menu. Its item 2 is
        // expected to start the split-words screen with the joined text in the extra.
        assertTrue(view.findViewById(com.norvanex.modulesearch.R.id.tv_title).performLongClick());
        idle(0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2);
        idle(0);
        Intent split = shadowOf(home).getNextStartedActivity();
        assertEquals("com.baoyz.bigbang.core.BigBangActivity", split.getComponent().getClassName());
        assertEquals("Kotlin tips for beginners", split.getStringExtra("extra"));

        // a user script a page offers: its description keeps its spaces
        File script = File.createTempFile("night", ".user.js");
        Files.write(script.toPath(), "// ==UserScript==\n// @name Night\n// @description Makes pages dark\n// ==/UserScript==\n".getBytes());
        String link = "file://" + script.getPath();
        // The static instance is cleared so that the poll below ends only when a new editor dialog
        // has been created.
        JsEditDialog.instance = null;
        engine().loadUrl(link);
        // Only onPageStarted is called for the script address. The editor is polled for rather
        // than awaited with a single idle call.
        engineClient().onPageStarted(engine(), link, null);
        await(() -> JsEditDialog.instance != null, 100, 25);
        View editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Makes pages dark", ((EditText) editor.findViewById(R.id.et_intro)).getText().toString());
    }

    // ---- 9. site log-ins

    @Test
    public void submittedLogInIsSavedOnceAskedAndFilledOnTheNextVisit() throws Exception {
        start(PAGE);
        // The page is finished first; then the JSInterface object is read from the shadow web view
        // and called directly.
        engineClient().onPageFinished(engine(), PAGE);
        WebJsBridge bridge = (WebJsBridge) shadowOf(engine()).getJavascriptInterface("JSInterface");
        // The form is a JSON array of name/value pairs, and sysloadFormData must give back this
        // exact string once it is saved.
        String form = "[{\"name\":\"user\",\"value\":\"ann\"},{\"name\":\"pass\",\"value\":\"pw\"}]";
        bridge.sysonSubmitData(PAGE, form);
        idle(0);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Confirming with the sure button saves the log-in for PAGE.
        press(ask, home.getString(R.string.sure));
        assertEquals(form, bridge.sysloadFormData(PAGE));
        // the same log-in is not asked for again
        bridge.sysonSubmitData(PAGE, form);
        idle(0);
        assertSame(ask, ShadowDialog.getLatestDialog());
    }

    // ---- 10. hidden page elements

    @Test
    public void elementHiddenWithThePickerStaysHiddenOnTheNextLoad() throws Exception {
        start(PAGE);
        // the app sent to the background and back: the shown tab runs on
        controller.pause().resume();
        engine().loadUrl(PAGE);
        engineClient().onPageFinished(engine(), PAGE);
        // the page helper ran, with its form fill
        assertEquals("javascript:try {auto_fill_form();}catch(e){}", shadowOf(engine()).getLastEvaluatedJavascript());
        // the helper reports the touched element; a touch alone opens nothing
        WebJsBridge bridge = (WebJsBridge) shadowOf(engine()).getJavascriptInterface("JSInterface");
        // The element's rule_type, tag_name and id are what the picker later stores; the saved
        // rule is checked to contain the id promo.
        bridge.touedDom("{\"rule_type\":2,\"tag_name\":\"DIV\",\"id\":\"promo\"}");
        idle(0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // the long press's "Hide a page element" starts the picker; "remove" hides it for the site
        home.onAnchorSelected(0, 0, 0, PAGE + "#promo");
        idle(0);
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        menu.performItemClick(null, 5, 5);
        idle(500);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_removead).performClick();
        String rule = AdBlockDao.getByHost("127.0.0.1").get(0).getRule();
        assertTrue(rule.contains("\"id\":\"promo\""));

        // a link opened in the background, then the shown tab chosen again: it keeps running, and
        // its page loaded again has the element removed
        home.onAnchorSelected(0, 0, 0, PAGE_B);
        menu(1);
        // SELECTPAGE with "0" selects the first tab again, the one showing PAGE.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "0"));
        idle(0);
        engine().loadUrl(PAGE);
        engineClient().onPageFinished(engine(), PAGE);
        // The stored rule string goes in verbatim as the first argument and the host as a quoted
        // second argument.
        assertEquals("javascript:removeAdByUserMarkRule(" + rule + ",'127.0.0.1')",
                shadowOf(engine()).getLastEvaluatedJavascript());
    }

    // ---- 11. ad blocking

    @Test
    public void importedPathRuleBlocksAndTheHitIsRecordedForTheIpPage() throws Exception {
        start(PAGE);
        File list = File.createTempFile("paths", ".txt");
        Files.write(list.toPath(), "/banners/*\n".getBytes());
        // The import's count callback is ignored.
        AdBlocker.getInstance().importRuleFile(list.getPath(), home, count -> { });
        // An image under /banners/ on another host is intercepted. The response is non-null and
        // its body is empty, since the first read returns -1.
        WebResourceResponse blocked = engineClient().shouldInterceptRequest(engine(),
                request("http://cdn.site.test/banners/top.png", false));
        assertNotNull(blocked);
        assertEquals(-1, blocked.getData().read());
        drainPool();
        assertEquals("127.0.0.1", AdBlockHistoryDao.getHistory(false).get(0).getHost());
    }

    // ---- helpers

    private void openDrawer() throws Exception {
        // Taps the menu button and waits 1000 ms before settle, after which the drawer's views
        // such as ll_corechange and gv_fast are looked up.
        home.findViewById(R.id.ib_menu).performClick();
        idle(1000);
        settle(0);
    }

    /** The core switch at the head of the side drawer; the site is noted 800 ms later. */
    private void switchCore() throws Exception {
        openDrawer();
        home.findViewById(R.id.ll_corechange).performClick();
        // The 900 ms wait outlasts the 800 ms delay after which the site's core is noted.
        idle(900);
    }

    /**
     * Clicks the first grid entry whose ResideGridItem id matches, passing its position and the id
     * as the row id. With no match it fails with an AssertionError naming the id.
     */
    private void tapDrawerGrid(int id) throws Exception {
        openDrawer();
        GridView grid = home.findViewById(R.id.gv_fast);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ResideGridItem) grid.getAdapter().getItem(i)).getId() == id) {
                grid.performItemClick(null, i, id);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + id);
    }

}
