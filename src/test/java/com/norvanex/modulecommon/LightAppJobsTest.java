package com.norvanex.modulecommon;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.moduledatabase.dao.AccountDao;
import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.dao.MiniProgramDao;
import com.example.moduledatabase.dao.MySptDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.google.gson.Gson;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulecommon.activitys.LightApp;
import com.norvanex.modulecommon.activitys.VipActivity;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.store.PowerDao;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import browser.ui.activities.LightAppSearchActivity;
import browser.ui.activities.LocalApiServer;
import browser.ui.activities.MainScreenTest;
import cn.vellanex.MainActivity;
import custom.WebJsBridge;
import okhttp3.HttpUrl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Light apps from the program's start (a light app's home-screen shortcut opens the main screen,
 * which hands the program on), the light-app list, the "watch together" link, the shopping link
 * and the page's JS bridge on the main screen. The product server is a local server at the
 * "lineght.api.base" setting; the second, empty package gives this class a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norvanex.modulenetrequest", "com.norvanex.modulecommon.lightappjobs"})
public class LightAppJobsTest extends MainScreenTest {
    private static final String PROGRAM = "{'id':5,'name':'Weather','url':'http://127.0.0.1/w.html?token=abc'}";
    private static LocalApiServer api;

    @BeforeClass
    public static void startServer() throws Exception {
        api = new LocalApiServer(404, path -> {
        });
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Override
    protected void start(String url) {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        super.start(url);
    }

    // ---- user 27: the light app's menu

    @Test
    public void menuSharesRefreshesFloatsAddsToHomeAndOpensInTheBrowser() throws Exception {
        Intent intent = openFromShortcut(PROGRAM);
        ActivityController<LightApp> first = Robolectric.buildActivity(LightApp.class, intent).setup();
        LightApp app = settled(first);
        // share: a visitor's link, the user's token stays private
        menu(app, 0);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1/w.html?token=fangke", share.getStringExtra(Intent.EXTRA_TEXT));
        // refresh, once confirmed
        menu(app, 1);
        clickInLatestDialog(app.getString(android.R.string.ok));
        assertEquals(1, shadowOf(engine(app)).getReloadInvocations());
        // floating: the page keeps running while the screen is left, once
        menu(app, 4);
        first.pause();
        assertFalse(shadowOf(engine(app)).wasOnPauseCalled());
        first.resume().pause().resume();
        assertTrue(shadowOf(engine(app)).wasOnPauseCalled());
        // add to home without a logged-in user: the main screen's log-in, the light app closes
        menu(app, 3);
        assertTrue(app.isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.edit_userName));

        // logged in: the VIP centre draws the icon of the program
        SharedPrefs.saveLoginCookie("{'mkey':'k-1'}");
        app = settled(Robolectric.buildActivity(LightApp.class, intent).setup());
        menu(app, 3);
        Intent vip = shadowOf(app).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("http://127.0.0.1/w.html?token=abc", ((LauncherIconBean) vip.getSerializableExtra("screen")).getUrl());
        assertEquals("Weather", ((MiniProgramEvent) vip.getSerializableExtra("miniProgram")).getName());
        // open in the browser: the main screen shows the page, the light app closes
        menu(app, 2);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.isFinishing());
        idle(500);
        assertEquals("http://127.0.0.1/w.html?token=abc", home.getCurrentWebView().getUrl());
    }

    // ---- user 28: the light app's page

    @Test
    public void pageGetsMatchingScriptsRemembersDialogsSavesFormsAndHandsDownloadsToTheMainScreen() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installScript("nothere, w\\.html", "document.title='scripted'");
        LightApp app = settled(Robolectric.buildActivity(LightApp.class, openFromShortcut(PROGRAM)).setup());
        WebView engine = engine(app);
        WebViewClient client = shadowOf(engine).getWebViewClient();
        // the installed script runs on the pages its rule matches, and on no other
        client.onPageStarted(engine, "http://127.0.0.1/other.html", null);
        idle(500);
        drainPool();
        idle(0);
        assertNull(shadowOf(engine).getLastEvaluatedJavascript());
        client.onPageStarted(engine, "http://127.0.0.1/w.html", null);
        await(() -> "document.title='scripted'".equals(shadowOf(engine).getLastEvaluatedJavascript()));

        // location: "always allow" lets the engine remember the answer
        List<String> geo = new ArrayList<>();
        shadowOf(engine).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1",
                (origin, allow, retain) -> geo.add(origin + allow + retain));
        idle(0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2);
        assertEquals(List.of("http://127.0.0.1truetrue"), geo);

        // a page's confirm "always denied" is refused without asking from then on
        JsResult result = new JsResult(null);
        String page = "http://127.0.0.1/w.html";
        assertTrue(shadowOf(engine).getWebChromeClient().onJsConfirm(engine, page, "Leave?", result));
        clickInLatestDialog(app.getString(R.string.denyalways));
        assertEquals(PowerBean.Status.deny, PowerDao.getAlertStatus(page));
        Dialog asked = ShadowDialog.getLatestDialog();
        shadowOf(engine).getWebChromeClient().onJsConfirm(engine, page, "Leave?", result);
        idle(0);
        assertSame(asked, ShadowDialog.getLatestDialog());

        // a submitted form is kept for the site, encrypted; the same data is not asked for again
        WebJsBridge bridge = (WebJsBridge) shadowOf(engine).getJavascriptInterface("JSInterface");
        String form = "[{\"name\":\"user\",\"value\":\"ann\"}]";
        bridge.sysonSubmitData(page, form);
        idle(0);
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.savepassmsg), shadowOf(save).getMessage().toString());
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Md5Utils.md5(form), AccountDao.findByHost(page).getMd5());
        assertFalse(AccountDao.findByHost(page).getDetail().contains("ann"));
        bridge.sysonSubmitData(page, form);
        idle(0);
        assertSame(save, ShadowAlertDialog.getLatestAlertDialog());

        // a download goes to the main screen's downloader
        shadowOf(engine).getDownloadListener().onDownloadStart(api.host + "/files/report.pdf", "UA",
                "attachment; filename=report.pdf", "application/pdf", 10);
        clickInLatestDialog(app.getString(android.R.string.ok));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("report.pdf", new DownloadDao(home).getLatestDownload().getName());
    }

    // ---- web 22: the light-app list (nothing in the program starts it: opened by its intent)

    @Test
    public void listShowsSavedAndServerProgramsSearchesOpensAndAddsToHome() throws Exception {
        MiniProgramEvent saved = new Gson().fromJson("{'id':5,'name':'Weather','url':'http://127.0.0.1/w.html'}", MiniProgramEvent.class);
        MiniProgramDao.save(saved, 0);
        api.replies.put("/api/Lightapp/list", "[{'id':5,'name':'Weather (server)'},{'id':6,'name':'News','url':'http://127.0.0.1/n.html'}]");
        api.replies.put("/api/Lightapp/search", "[{'id':7,'name':'Maps','url':'http://127.0.0.1/m.html'}]");
        LightAppSearchActivity screen = Robolectric.buildActivity(LightAppSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LightAppSearchActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.app_settle);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // the saved program keeps its own entry, the server adds the others
        assertEquals(List.of("Weather", "News"), names(list));
        assertEquals("1", HttpUrl.get("http://form/?" + api.requests.get("/api/Lightapp/list")).queryParameter("page"));

        // a tap opens the program in a light app and keeps it among the used ones
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(LightApp.class.getName(), open.getComponent().getClassName());
        assertEquals("News", ((MiniProgramEvent) open.getSerializableExtra("program")).getName());
        assertEquals(2, MiniProgramDao.getAllPrograms().size());

        // a search replaces the list with the server's answer for the words
        ((EditText) screen.findViewById(R.id.et_search)).setText("map");
        screen.findViewById(R.id.tv_cancel).performClick();
        await(() -> names(list).equals(List.of("Maps")));
        assertEquals("map", HttpUrl.get("http://form/?" + api.requests.get("/api/Lightapp/search")).queryParameter("key"));

        // long press, add to home: the VIP centre draws the icon for a logged-in user
        SharedPrefs.saveLoginCookie("{'mkey':'k-1'}");
        longPressItem(list, 0, 0);
        Intent vip = shadowOf(screen).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("http://127.0.0.1/m.html", ((LauncherIconBean) vip.getSerializableExtra("screen")).getUrl());
        // without one, the main screen is to log in first and the list closes
        SharedPrefs.saveLoginCookie("");
        longPressItem(list, 0, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    // ---- user 29: the "watch together" link of the VIP centre

    @Test
    public void watchTogetherLinkIsSignedForTheUrlSentAndRefusedToNonMembers() throws Exception {
        SharedPrefs.saveLoginCookie("{'mkey':'k-1'}");
        api.replies.put("/api/User/vip", "{'validity':1,'overdue':'8023','cookie':'{\"mkey\":\"k-1\"}'}");
        api.replies.put("/api/Together/set", "{'status':'success','userid':'77'}");
        api.replies.put("/api/Qrcode/build", "not a picture");
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        await(() -> vip.findViewById(R.id.ll_vip_features).getVisibility() == View.VISIBLE);
        vip.findViewById(R.id.tv_vip_together).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(vip.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View popup = windows.get(windows.size() - 1);
        String video = "http://127.0.0.1/v.mp4";
        ((EditText) popup.findViewById(R.id.et_url)).setText(video);
        popup.findViewById(R.id.tv_ok).performClick();
        await(() -> !vip.togetherShareUrl.isEmpty());
        HttpUrl sent = HttpUrl.get("http://form/?" + api.requests.get("/api/Together/set"));
        assertEquals("k-1", sent.queryParameter("key"));
        assertEquals(video, sent.queryParameter("url"));
        String link = "yjv://vip:8888/together?userid=77&sign=" + Md5Utils.md5("k-1" + video) + "&url=" + URLEncoder.encode(video, "utf-8");
        assertEquals(link, vip.togetherShareUrl);
        String code = Base64.encodeToString(link.getBytes(), Base64.DEFAULT);
        assertEquals(vip.getString(R.string.usekoling) + code + vip.getString(R.string.openyj),
                ((TextView) popup.findViewById(R.id.tv_kouling)).getText().toString());
        // the QR picture is asked of the server for the same code
        await(() -> api.requests.containsKey("/api/Qrcode/build"));
        assertEquals(code, HttpUrl.get("http://q/?" + api.requests.get("/api/Qrcode/build")).queryParameter("text"));

        // any other answer: not a member
        api.replies.put("/api/Together/set", "{'status':'fail'}");
        vip.findViewById(R.id.tv_vip_together).performClick();
        popup = windows.get(windows.size() - 1);
        ((EditText) popup.findViewById(R.id.et_url)).setText(video);
        popup.findViewById(R.id.tv_ok).performClick();
        await(() -> vip.getString(R.string.you_are_not_vip).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- user 37: a shopping link in a light app

    @Test
    public void shoppingLinkIsKeptFromThePageAndOnlyTheWaitShowsWithoutTheShoppingApp() throws Exception {
        LightApp app = settled(Robolectric.buildActivity(LightApp.class, openFromShortcut(PROGRAM)).setup());
        WebView engine = engine(app);
        // the link's share address is looked up (the vendor's site is out of reach here), then the
        // link goes to the shopping app through the Alibaba SDK, which is not available
        assertTrue(shadowOf(engine).getWebViewClient().shouldOverrideUrlLoading(engine,
                request("https://uland.taobao.com/coupon/edetail?e=1", true)));
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle(100);
        }
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait == null || !wait.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(app.isFinishing());
    }

    // ---- web 31: the JS bridge of a page on the main screen

    @Test
    public void pageBridgeOpensAndReadsTabsKeepsStorageCopiesFetchesAcrossSitesAndImportsBookmarks() throws Exception {
        String page = "http://site.example/import.html";
        installScript("", "GM_xmlhttpRequest({})");
        api.replies.put("/xhr", "hello");
        start(page);
        await(() -> !BrowserSettings.getInstance().getJsList().isEmpty());
        WebView engine = engine();
        WebJsBridge bridge = (WebJsBridge) shadowOf(engine).getJavascriptInterface("JSInterface");

        // storage of the page's extension: a key set again keeps its last value
        bridge.saveStorage("bg", "k", "v1");
        bridge.saveStorage("bg", "k", "v2");
        bridge.saveStorage("bg", "n", "1");
        assertEquals("[{\"key\":\"k\",\"value\":\"v2\"},{\"key\":\"n\",\"value\":\"1\"}]", bridge.getStorage("bg", "k"));

        // copy: the text reaches the clipboard (the site has not been told yes or no yet)
        bridge.setClipboard("", "copied text", page);
        idle(300);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // a script's request to another site, once allowed, answers the script's callback
        bridge.xmlhttpRequest("key31", "GET", api.host + "/xhr", "", "", "n1");
        clickInLatestDialog(home.getString(R.string.sure));
        await(() -> String.valueOf(shadowOf(engine).getLastEvaluatedJavascript()).contains("xmlhttpRespondV2(\"hello\",\"n1\",200"));

        // bookmarks the browser's own page hands over are imported once confirmed
        bridge.addBookMark("[{\"folder\":\"Work\",\"title\":\"Docs\",\"url\":\"http://127.0.0.1/d.html\"}]");
        idle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Docs", HistoryDao.getBookmarkList().get(0).getTitle());

        // tabs: the page opens one; tabs are read by id (1000 + position) or as the active one
        bridge.addTab("http://127.0.0.1/b.html");
        idle(500);
        assertEquals(2, home.getTabsManager().size());
        assertTrue(bridge.tabGet(1000).contains("\"index\":0,"));
        assertTrue(bridge.tabGet(1000).contains("\"active\":false"));
        String active = bridge.tabQuery("{\"active\":true}");
        assertTrue(active.startsWith("[{\"id\":1001,\"index\":1,") && active.contains("\"url\":\"http://127.0.0.1/b.html\""));
        // the page now shown belongs to another site: its bookmarks are refused
        bridge.addBookMark("[{\"folder\":\"\",\"title\":\"Ads\",\"url\":\"http://127.0.0.1/x.html\"}]");
        idle(0);
        assertEquals("检测到程序入侵，已拦截", ShadowToast.getTextOfLatestToast());
        assertEquals(1, HistoryDao.getBookmarkList().size());
    }

    @Test
    public void scriptRequestToAnotherSiteIsAskedAboutAgainAfterADenial() throws Exception {
        installScript("", "GM_xmlhttpRequest({})");
        api.replies.put("/xhr", "hello");
        start("http://site.example/import.html");
        await(() -> !BrowserSettings.getInstance().getJsList().isEmpty());
        WebView engine = engine();
        WebJsBridge bridge = (WebJsBridge) shadowOf(engine).getJavascriptInterface("JSInterface");
        bridge.xmlhttpRequest("key31", "GET", api.host + "/xhr", "", "", "n1");
        clickInLatestDialog(home.getString(R.string.deny));
        Dialog denied = ShadowDialog.getLatestDialog();
        // the script's next request is asked about, and answered once allowed
        bridge.xmlhttpRequest("key31", "GET", api.host + "/xhr", "", "", "n2");
        idle(0);
        assertNotSame(denied, ShadowDialog.getLatestDialog());
        clickInLatestDialog(home.getString(R.string.sure));
        await(() -> String.valueOf(shadowOf(engine).getLastEvaluatedJavascript()).contains("xmlhttpRespondV2(\"hello\",\"n2\",200"));
    }

    // ---- helpers

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((MiniProgramEvent) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** A long press on a row, then an entry of the menu it shows. */
    private static void longPressItem(ListView list, int position, int item) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(0);
    }

    /** A user script installed before this start of the program, run everywhere ("0"), at page start (3). */
    private static void installScript(String rule, String code) {
        JSFromNetBean script = new Gson().fromJson("{'id':31,'jsname':'Helper','jsdefault':'0','jseffective':'0',"
                + "'position':3,'jskey':'key31','md5':'m31'}", JSFromNetBean.class);
        script.setJscondition(rule);
        script.setJsconttent(code);
        MySptDao.upsertFromNet(script);
    }

    /** The home-screen shortcut of a program starts the main screen, which opens the light app. */
    private Intent openFromShortcut(String program) {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        SettingsStore.putBoolean("PRIVACYAGREED", true);
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClassName(RuntimeEnvironment.getApplication(),
                MainActivity.class.getName()).putExtra("programstring", program);
        controller = Robolectric.buildActivity(MainActivity.class, shortcut).setup();
        home = controller.get();
        idle(500);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LightApp.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The light app once it has read its intent (half a second) and its page view exists. */
    private static LightApp settled(ActivityController<LightApp> light) {
        idle(1000);
        return light.get();
    }

    /** Picks an entry of the light app's title-bar menu. */
    private static void menu(LightApp app, int item) {
        String label = app.getString(com.norvanex.modulefunc.R.string.funca_menu);
        textsIn(app.getWindow().getDecorView(), label).get(0).performClick();
        idle(0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, item, item);
        idle(0);
    }

    private static WebView engine(LightApp app) {
        return ((com.uc.webview.export.WebView) app.currentWebView.getView()).getCoreView();
    }
}
