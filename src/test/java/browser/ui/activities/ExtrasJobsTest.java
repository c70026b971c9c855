/*
 * Starts the main screen, or a widget or another screen of the app, and checks features at its
 * edges through their visible controls and the replies of one LocalApiServer shared by the class.
 * The server answers each path from its replies map and records what each request sent in
 * requests. After each test, clearData empties both and deletes every stored bookmark icon, so no
 * test sees another's data. The server's hook holds requests for the VIP path on vipGate, which
 * lets a test keep the VIP reply back until the screen asking for it exists. SiteData counts
 * site-data wipes and QuoteServer redirects the quote service to the local server, each for one
 * test. Helpers find tiles and tools by id, find popups in the window manager and poll with await.
 */
package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.dao.BookmarkDao;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import org.greenrobot.eventbus.EventBus;
import com.norvanex.modulebase.events.HomeFragmentChange;
import com.example.moduledatabase.dao.MiniProgramDao;
import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.norvanex.modulecommon.activitys.VipActivity;
import com.norvanex.modulecommon.wedges.NewAppWidget;
import com.norvanex.modulefunc.grid.item.ResideGridItem;
import com.norvanex.modulefunc.sniffresult.MenuItemBean;
import com.norvanex.moduletheme.adapters.LauncherGridAdapter;
import com.norvanex.moduleuser.ui.activitys.DragActivity;
import com.vellanex.lineght.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWebStorage;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import browser.fragment.home.base.BaseHome;
import browser.view.PopMenuReside;
import cn.vellanex.MainActivity;
import okhttp3.Request;

/**
 * Jobs at the edges of the main screen: intents from other apps, keeping the screen on, clearing
 * cookies and site data, the quick-site page, the more-apps panel and its icon editor, the quote
 * widget, the icon sync with the account and casting a video. Server replies come from a local
 * server at the "lineght.api.base" setting (the instrumented packages give this class a sandbox of
 * its own, where ApiUrls is loaded after the setting is made).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norvanex.modulenetrequest", "okhttp3"})
public class ExtrasJobsTest extends MainScreenTest {
    // Started once before all tests and stopped after them; tests set replies for their paths and
    // read the recorded requests.
    private static LocalApiServer api;
    /** Holds the VIP check's reply until the screen asking is shown. */
    private static volatile CountDownLatch vipGate = new CountDownLatch(0);

    @BeforeClass
    public static void startServer() throws Exception {
        // The hook runs for each request before it is answered; only paths ending in /User/vip
        // wait on vipGate, for at most ten seconds, while others wait zero seconds.
        api = new LocalApiServer(200, path -> {
            try {
                // With the default latch already at zero this returns at once, so the VIP reply is
                // held back only while a test's fresh latch of one is not yet counted down.
                vipGate.await(path.endsWith("/User/vip") ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @After
    public void clearData() {
        // Replies and requests are keyed by path, so stale entries would answer or satisfy the
        // next test's lookups.
        api.replies.clear();
        api.requests.clear();
        // Icons a test inserts stay in BookmarkDao's store, so each one is deleted by id.
        for (LauncherIconBean icon : BookmarkDao.getAll()) {
            BookmarkDao.deleteById(icon.getId());
        }
    }

    @Test
    public void intentsFromOtherAppsOpenTheirTextOrScreen() {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        // the manifest offers the main screen for shared text, selected text and web searches
        for (Intent offer : new Intent[]{new Intent(Intent.ACTION_SEND).setType("text/plain"),
                new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"), new Intent(Intent.ACTION_WEB_SEARCH)}) {
            // The assertion message is the intent's action, so a failure names the offer that did
            // not resolve to MainActivity; only the first resolver is checked.
            assertEquals(offer.getAction(), MainActivity.class.getName(), RuntimeEnvironment.getApplication()
                    .getPackageManager().queryIntentActivities(offer, 0).get(0).activityInfo.name);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // The shared text wraps the address in quotes after other words; the screen must pick out
        // just the URL to load.
        send.setClipData(ClipData.newPlainText(null, "Look: \"http://127.0.0.1/shared.html\""));
        launch(send);
        assertEquals("http://127.0.0.1/shared.html", home.getCurrentWebView().getUrl());

        // deliver passes the intent to the running screen through newIntent, as when the app is
        // already open.
        deliver(new Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "http://127.0.0.1/picked.html"));
        assertEquals("http://127.0.0.1/picked.html", home.getCurrentWebView().getUrl());
        deliver(new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "weather"));
        // A web-search query is turned into a search address that carries keyword=weather.
        assertTrue(home.getCurrentWebView().getUrl().contains("keyword=weather"));

        // the shortcuts' actions open the search screen and the code scanner
        deliver(new Intent("screen_search"));
        // The shortcut actions start other screens rather than loading a page, so the next started
        // intent is checked.
        assertEquals("com.norvanex.moduleuser.ui.activitys.SearchActivity", nextScreen().getComponent().getClassName());
        deliver(new Intent("screen_qrcode"));
        assertEquals("com.alipay.android.phone.scancode.export.adapter.MPScanActivity",
                nextScreen().getComponent().getClassName());
        // a pinned light-app shortcut hands its program on to the light app
        String program = "{'name':'Weather','url':'http://127.0.0.1/w.html'}";
        // The program string is handed to the light app unchanged, as the equality check below
        // requires.
        deliver(new Intent(Intent.ACTION_VIEW).putExtra("programstring", program));
        Intent light = nextScreen();
        assertEquals("com.norvanex.modulecommon.activitys.LightApp", light.getComponent().getClassName());
        assertEquals(program, light.getStringExtra("programstring"));
    }

    @Test
    public void drawerKeepsTheScreenOnUntilTappedAgain() {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        start("http://127.0.0.1/a.html");
        openDrawer();
        PopMenuReside tools = home.findViewById(R.id.pr_menu);
        // Tool 24 takes a wake lock, stores CKH as true and changes its own title to the cancel
        // text.
        tapTool(tools, 24);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertTrue(SettingsStore.getBoolean("CKH", false));
        assertEquals(home.getString(R.string.canclechangliang), title(tools, 24));

        // the bubble shown meanwhile lets the screen sleep again
        View bubble = find(home.getWindow().getDecorView(), CardView.class);
        // A down and an up at the same time and point make a plain tap on the bubble.
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(500);
        assertFalse(lock.isHeld());
        assertFalse(SettingsStore.getBoolean("CKH", true));
        assertEquals(home.getString(R.string.screen_bright), title(tools, 24));
        // a long screenshot from the drawer's second page leaves it so
        openDrawer();
        // Tool 5001 turns to the drawer's second page, where tool 23 is the long screenshot.
        tapTool(tools, 5001);
        tapTool(tools, 23);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(SettingsStore.getBoolean("CKH", true));
    }

    @Test
    @Config(shadows = SiteData.class)
    public void clearCacheMenuClearsCookiesAndSiteData() {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        start("http://127.0.0.1/a.html");
        // A cookie is set first so the clear can be seen to remove it.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "sid=1");
        openDrawer();
        clearMenu(R.string.HomeActivity_cookies_cache);
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        assertFalse(texts(ShadowDialog.getLatestDialog(), home.getString(R.string.HomeActivity_clear_success)).isEmpty());
        // the page cache and site data; the app offers to restart
        clearMenu(R.string.HomeActivity_read_cache);
        // SiteData replaces WebStorage's deleteAllData, so this counts the wipe the read-cache
        // entry asked for.
        assertEquals(1, SiteData.cleared);
        assertFalse(texts(ShadowDialog.getLatestDialog(), home.getString(R.string.restart_yic)).isEmpty());
    }

    @Test
    public void quickSitePageOpensItsLinksInTheBrowser() {
        startHome();
        // A long press on the home page's go button opens the quick-site page in its own web view.
        home.findViewById(R.id.homepage_go).performLongClick();
        idle(1000);
        View sites = home.findViewById(R.id.webviewcontent);
        WebView page = find(sites, WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://api.browser.example/index.php/api/Index/choice?v=5901"));
        // Returning true means the quick-site view took the link itself: it is closed and the main
        // engine loads the address.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("http://127.0.0.1/site.html", false)));
        idle(1000);
        assertFalse(sites.isAttachedToWindow());
        assertEquals("http://127.0.0.1/site.html", home.getCurrentWebView().getUrl());
    }

    @Test
    public void thirteenLightAppsOnTheHomePageGoToTheMorePanel() {
        startHome();
        // Thirteen programs, ids 100 to 112, are saved; app12, the last of them, must land in the
        // More panel's icons and a More entry must appear.
        for (int i = 0; i < 13; i++) {
            MiniProgramEvent program = new MiniProgramEvent();
            program.setId(100 + i);
            program.setName("App " + i);
            program.setUrl("https://app" + i + ".test");
            MiniProgramDao.save(program, 1);
        }
        // as the light-app screen tells the home page after a program is kept
        EventBus.getDefault().post(new HomeFragmentChange(HomeFragmentChange.Type.UpdateLightAppEvent, null));
        // The home grid applies the update after its delay, so the wait must pass before the icons
        // are read.
        idle(1000);
        assertTrue(BaseHome.moreIcons.stream().anyMatch(icon -> "https://app12.test".equals(icon.getUrl())));
        assertFalse(texts(home.findViewById(R.id.sc_app), home.getString(R.string.more)).isEmpty());
    }

    @Test
    public void morePanelOpensAnIconAndEditsIt() throws Exception {
        // Twenty bookmark icons are stored before start, enough for the home page to build a More
        // entry.
        for (int i = 0; i < 20; i++) {
            BookmarkDao.insertBookmark("Site " + i, "http://127.0.0.1/" + i + ".html");
        }
        startHome();
        ArrayList<View> more = texts(home.findViewById(R.id.sc_app), home.getString(R.string.more));
        ((View) more.get(0).getParent()).performClick();
        idle(500);
        // The More panel is the first GridView found with a LauncherGridAdapter in the window's
        // views.
        GridView panel = grid(home.getWindow().getDecorView());
        int last = panel.getAdapter().getCount() - 1;
        // The panel's positions are taken to match BaseHome.moreIcons, so the last cell's bean
        // gives the expected URL and id.
        LauncherIconBean icon = BaseHome.moreIcons.get(last);
        // getView builds a fresh cell for the position, so the click reaches the adapter's handler
        // without any layout pass.
        panel.getAdapter().getView(last, null, panel).performClick();
        idle(1000);
        assertEquals(icon.getUrl(), home.getCurrentWebView().getUrl());

        // a long press edits the icon in a popup over the screen
        ((View) more.get(0).getParent()).performClick();
        idle(500);
        panel.getAdapter().getView(last, null, panel).performLongClick();
        idle(500);
        // The edit popup is the last view added to the screen's window manager.
        View popup = popup(home);
        ((EditText) popup.findViewById(R.id.item_title)).setText("Renamed");
        popup.findViewById(R.id.tv_ok).performClick();
        idle(500);
        settle();
        // The new title is read back from the store by the icon's id, which shows the edit was
        // saved.
        assertEquals("Renamed", bookmark(icon.getId()).getTitle().getTitle());
        assertNull(popup.getParent());
        // "to desktop" hands the icon to the VIP screen that draws the home-screen shortcut
        ((View) more.get(0).getParent()).performClick();
        idle(500);
        panel.getAdapter().getView(last, null, panel).performLongClick();
        idle(500);
        popup(home).findViewById(R.id.tv_screen).performClick();
        Intent vip = nextScreen();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(icon.getId(), ((LauncherIconBean) vip.getSerializableExtra("screen")).getId());
        // there the icon keeps its own short text, whatever its title begins with
        ((LauncherIconBean) vip.getSerializableExtra("screen")).getTitle().setStitle("图");
        // A saved login and a valid VIP reply let the VIP screen go on to show its shortcut
        // editor.
        SharedPrefs.saveLoginCookie("{\"key\":\"k1\",\"mkey\":\"m1\"}");
        api.replies.put("/api/User/vip", "{'validity':1,'overdue':'8023','cookie':''}");
        ActivityController<VipActivity> iconScreen = Robolectric.buildActivity(VipActivity.class, vip).setup();
        try {
            // Polls until the newest popup on the VIP screen contains tv_simple, the short-text
            // field.
            View editor = await(() -> popup(iconScreen.get()) != null && popup(iconScreen.get()).findViewById(R.id.tv_simple) != null
                    ? popup(iconScreen.get()) : null);
            assertEquals("Renamed", ((TextView) editor.findViewById(R.id.item_title)).getText().toString());
            assertEquals("图", ((TextView) editor.findViewById(R.id.tv_simple)).getText().toString());
        } finally {
            iconScreen.pause().stop().destroy();
        }
    }

    @Test
    public void iconScreenSyncsIconsWithTheAccount() throws Exception {
        // Saves a login whose mkey, m1, is expected in the icons request below.
        SharedPrefs.saveLoginCookie("{\"key\":\"k1\",\"mkey\":\"m1\"}");
        BookmarkDao.insertBookmark("Local", "http://127.0.0.1/local.html");
        // The account holds one icon, id 3, that the device lacks, and the device holds one local
        // icon; after the merge both are stored.
        api.replies.put("/api/User/icons", "[{'id':3,'url':'http://127.0.0.1/remote.html','title':{'title':'Remote','mode':0}}]");
        api.replies.put("/api/Feedback/add", "success");
        SettingsStore.putBoolean("SHOWGUIDE", false);
        start(null);
        openDrawer();
        GridView fast = home.findViewById(R.id.gv_fast);
        // Fast tile 10 of the drawer opens the icon screen, DragActivity.
        fast.performItemClick(null, position(fast, 10), 0);
        ActivityController<DragActivity> icons = Robolectric.buildActivity(DragActivity.class, nextScreen()).setup();
        try {
            // the account holds an icon this device lacks: the user takes it
            Dialog ask = await(() -> ShadowDialog.getLatestDialog() != null
                    && !texts(ShadowDialog.getLatestDialog(), icons.get().getString(R.string.yunduantip, "1")).isEmpty()
                    ? ShadowDialog.getLatestDialog() : null);
            // The icons request carries the login's mkey; the t parameter changes with each call,
            // so everything from &t= on is cut before comparing.
            assertEquals("key=m1", api.requests.get("/api/User/icons").replaceAll("&t=.*", ""));
            texts(ask, icons.get().getString(R.string.sure)).get(0).performClick();
            // the merged list goes back to the account
            String sent = await(() -> api.requests.get("/api/Feedback/add"));
            assertTrue(sent.contains("remote.html") && sent.contains("local.html"));
            assertEquals(2, BookmarkDao.getAll().size());
            // The sync is done once HOMEICONYUN has been saved.
            await(() -> SharedPrefs.getString("HOMEICONYUN", null));
        } finally {
            icons.pause().stop().destroy();
        }
    }

    @Test
    @Config(shadows = QuoteServer.class)
    public void quoteWidgetShowsTheDailyQuoteAndOpensItsEditor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        api.replies.put("/hitokoto", "{'hitokoto':'First quote'}");
        // Placing the widget triggers its first update, which fetches a quote through
        // QuoteServer's redirect.
        int id = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        TextView text = widgets.getViewFor(id).findViewById(R.id.appwidget_text);
        await(() -> text.getText().toString().equals("First quote") ? text : null);
        // the launcher's next update brings the next quote
        api.replies.put("/hitokoto", "{'hitokoto':'Second quote'}");
        updateWidgets(app, id);
        await(() -> text.getText().toString().equals("Second quote") ? text : null);

        // a tap opens the VIP screen's widget editor with the quote shown
        widgets.getViewFor(id).findViewById(R.id.appwidget_text).performClick();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), tapped.getComponent().getClassName());
        // The extra is a fixed prefix followed by the quote shown: from_appwidget_search_input
        // plus "Second quote".
        assertEquals("from_appwidget_search_inputSecond quote", tapped.getStringExtra("from"));
        SharedPrefs.saveLoginCookie("{\"key\":\"k1\",\"mkey\":\"m1\"}");
        api.replies.put("/api/User/vip", "{'validity':1,'overdue':'8023','cookie':''}");
        // A fresh latch of one makes the server hold the VIP reply; it is counted down right after
        // setup, so the reply arrives once the screen exists.
        vipGate = new CountDownLatch(1);
        ActivityController<VipActivity> vip = Robolectric.buildActivity(VipActivity.class, tapped).setup();
        vipGate.countDown();
        try {
            View editor = await(() -> popup(vip.get()) != null && popup(vip.get()).findViewById(R.id.et_url) != null
                    ? popup(vip.get()) : null);
            EditText words = editor.findViewById(R.id.et_url);
            assertEquals("Second quote", words.getText().toString());
            // the user's own words, no longer replaced by itself
            ((CompoundButton) editor.findViewById(R.id.sc_update)).setChecked(false);
            words.setText("My words");
            editor.findViewById(R.id.tv_ok).performClick();
        } finally {
            vip.pause().stop().destroy();
        }
        // Cleared so that the null check below sees only requests made by the next update.
        api.requests.clear();
        updateWidgets(app, id);
        settle();
        assertEquals("My words", text.getText().toString());
        assertNull(api.requests.get("/hitokoto"));
    }

    @Test
    public void videoIsCastFromTheGuideAndFromTheDownloads() throws Exception {
        // the guide's cast tile offers the ways to cast its sample video
        start(null);
        Intent guideIntent = nextScreen();
        // The first start of the main screen opens the guide, whose intent is built into its own
        // screen here.
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().visible();
        idle(200);
        // Two taps on next reach the guide page that holds the cast tile.
        for (int page = 0; page < 2; page++) {
            guide.get().findViewById(R.id.tv_next).performClick();
            idle(500);
        }
        guide.get().findViewById(R.id.cl_dlna).performClick();
        idle(0);
        choose(ShadowDialog.getLatestDialog(), home.getString(R.string.touping2));
        Intent cast = shadowOf(guide.get()).getNextStartedActivity();
        assertEquals("com.vellanex.hapdlna.MainActivity", cast.getComponent().getClassName());
        assertEquals("https://media.example/guide.mp4", cast.getStringExtra("media_url"));
        guide.pause().stop().destroy();

        // a downloaded playlist is cast as the merged .mp4, served from this device
        File folder = Files.createTempDirectory("videos").toFile();
        Files.write(new File(folder, "my clip.m3u8").toPath(), "video".getBytes(StandardCharsets.UTF_8));
        // A completed download record points at the folder and the .m3u8 file written above, so
        // the downloads list shows one row.
        new DownloadDao(home).addDownload(new DownloadV2Bean(0, "1", "100", 0, "http://127.0.0.1/clip.m3u8", "",
                "5", folder.getPath(), "taskComplete", "my clip.m3u8", "", "", ""));
        openDrawer();
        PopMenuReside tools = home.findViewById(R.id.pr_menu);
        tapTool(tools, 5001);
        // Tool 9 on the drawer's second page opens the downloads screen.
        tapTool(tools, 9);
        ActivityController<DownloadedActivity> downloads = Robolectric.buildActivity(DownloadedActivity.class, nextScreen()).setup();
        try {
            settle();
            RecyclerView list = downloads.get().findViewById(R.id.download_recycler_view);
            list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            idle(0);
            choose(ShadowDialog.getLatestDialog(), home.getString(R.string.dlan_way));
            String served = shadowOf(downloads.get()).getNextStartedActivity().getStringExtra("media_url");
            HttpURLConnection get = (HttpURLConnection) new URL(served.replaceFirst("//[^:]+", "//127.0.0.1"))
                    .openConnection(java.net.Proxy.NO_PROXY);
            assertEquals(200, get.getResponseCode());
            assertEquals("video", new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            // The name keeps the playlist's base name, with its space percent-encoded and .mp4 in
            // place of .m3u8.
            assertTrue(served.endsWith("/my%20clip.mp4"));
        } finally {
            downloads.pause().stop().destroy();
        }
    }

    /** The pages' web storage, as the test sees it. */
    @Implements(WebStorage.class)
    public static class SiteData extends ShadowWebStorage {
        /**
         * Static, so the test reads it from the class after the screen's call.
         */
        static int cleared;

        @Implementation
        protected void deleteAllData() {
            cleared++;
        }
    }

    /** The quote service's address, served by the local server. */
    @Implements(value = Request.Builder.class, isInAndroidSdk = false)
    public static class QuoteServer {
        @RealObject
        private Request.Builder real;

        @Implementation
        protected Request.Builder url(String url) {
            // Calls the real url method through a Direct reflector, which skips this shadow and so
            // avoids calling itself; only the quote service prefix is rewritten, other addresses
            // pass unchanged.
            return reflector(Builder.class, real).url(url.replace("https://v1.hitokoto.cn/",
                    api.host + "/hitokoto"));
        }

        @ForType(Request.Builder.class)
        interface Builder {
            @Direct
            Request.Builder url(String url);
        }
    }

    // ---- helpers

    private void startHome() {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        start(null);
        settle();
        // the home grid takes its events a second after it is shown
        idle(1000);
    }

    private static GridView grid(View view) {
        // Searches depth first and returns the first GridView backed by a LauncherGridAdapter, or
        // null if the tree holds none.
        if (view instanceof GridView && ((GridView) view).getAdapter() instanceof LauncherGridAdapter) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view the last popup of the screen added to the window manager. */
    private static View popup(Activity screen) {
        // Returns null when the screen has added no views to its window manager.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    // Returns null when no stored icon has the id.
    private static LauncherIconBean bookmark(int id) {
        for (LauncherIconBean icon : BookmarkDao.getAll()) {
            if (icon.getId() == id) {
                return icon;
            }
        }
        return null;
    }

    /** Waits (for at most ten seconds) until the server's reply has been handled. */
    private static <T> T await(Supplier<T> what) throws Exception {
        // Tries 100 times, 100 ms apart, so about ten seconds; settle runs each time so work
        // posted back to the main thread by server replies is handled before the check.
        for (int i = 0; i < 100; i++) {
            settle();
            T found = what.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    private static int position(GridView grid, int id) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ResideGridItem) grid.getAdapter().getItem(i)).getId() == id) {
                return i;
            }
        }
        // Fails the test when the grid has no item with the id, rather than clicking a wrong
        // position.
        throw new AssertionError("no item " + id);
    }

    /** The launcher's periodic update of the placed widget. */
    private static void updateWidgets(Context app, int id) {
        // The update goes only to this app's package and names just the placed widget's id.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idle(0);
    }

    private void launch(Intent intent) {
        // Replaces the shared controller and screen, so later helpers act on this launch.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        home = controller.get();
        idle(500);
    }

    private void deliver(Intent intent) {
        // Delivers the intent to the screen already running instead of starting a new one.
        controller.newIntent(intent);
        idle(500);
    }

    private Intent nextScreen() {
        return shadowOf(home).getNextStartedActivity();
    }

    private void openDrawer() {
        home.findViewById(R.id.ib_menu).performClick();
        idle(400);
        settle();
    }

    // Tools are matched by the adapter's item id, so the result is the position of the tool with
    // that id.
    private static int tool(PopMenuReside tools, int id) {
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            if (tools.getAdapter().getItemId(i) == id) {
                return i;
            }
        }
        throw new AssertionError("no tool " + id);
    }

    private static String title(PopMenuReside tools, int id) {
        return ((MenuItemBean) tools.getAdapter().getItem(tool(tools, id))).getTitle();
    }

    /** Picks an entry of the drawer's clear-cache menu. */
    private void clearMenu(int entry) {
        GridView fast = home.findViewById(R.id.gv_fast);
        // Fast tile 8 opens the clear-cache menu, whose entry is then chosen by its text.
        fast.performItemClick(null, position(fast, 8), 0);
        idle(0);
        choose(ShadowDialog.getLatestDialog(), home.getString(entry));
    }
}
