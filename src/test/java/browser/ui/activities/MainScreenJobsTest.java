/*
 * Robolectric tests that start MainActivity through the inherited start helper and check three
 * things. The first-run guide shows on the first start and not once the setting marks it as seen.
 * A download offered by a page goes out with the site's cookie, is stored in the download table,
 * and is listed by the downloads screen. The home page takes the fragment of each stored theme, or
 * a web page for a custom navigation address, and that page is restored after the screen is
 * rebuilt from its saved state. Each sub-case destroys its controller before the next start, so
 * only one main screen is alive at a time.
 */
package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import browser.fragment.home.ChromeTheme;
import browser.fragment.home.EdgTheme;
import browser.fragment.home.NeTheme;
import browser.fragment.home.OldTheme;
import browser.fragment.home.QuarkTheme;
import browser.fragment.home.ViaTheme;
import browser.fragment.home.WebTheme;
import com.example.moduledatabase.config.ui.HomeStyle;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.vellanex.lineght.R;

import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import cn.vellanex.MainActivity;
import custom.WebJsBridge;
import custom.YjWebView;

/**
 * Main-screen jobs reached through MainActivity's own start: the first-run guide and a page's
 * download, which sends the site's cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest extends MainScreenTest {
    private static final String PAGE = "http://127.0.0.1/a.html";

    @Test
    public void firstStartShowsGuideOnlyUntilItIsSeen() {
        // A fresh start queues GuideActivity among the started intents.
        start(PAGE);
        assertTrue(startedGuide());
        // Destroyed before the second start, so the next check reads only the new screen's
        // intents.
        controller.pause().stop().destroy();

        // Setting SHOWGUIDE to false marks the guide as seen.
        SettingsStore.putBoolean("SHOWGUIDE", false);
        start(PAGE);
        assertFalse(startedGuide());
    }

    @Test
    public void downloadOfferedByPageSendsTheSitesCookieAndIsRecordedAndListed() throws Exception {
        // A copy-on-write list, because the server's thread adds to it while the test thread reads
        // it.
        List<String> cookies = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf records "null" when the request carries no Cookie header.
            cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            // Every request gets a 404 with no body. Only the request's header matters here.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String site = "http://127.0.0.1:" + server.getAddress().getPort();
        String file = site + "/files/report.pdf";
        try {
            // Mounted storage, room on it and the storage permissions are needed before a download
            // can be saved.
            mountStorage();
            start(site + "/a.html");
            // on the system core the page's engine is an android WebView with the engine's listener
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, ""));
            idle(0);
            // Set after start, under the bare site address, which is the same host and port as the
            // file.
            CookieManager.getInstance().setCookie(site, "sid=42");
            WebView engine = (WebView) ((YjWebView) home.getCurrentWebView()).getCurrentView();
            DownloadListener listener = Shadows.shadowOf(engine).getDownloadListener();
            assertNotNull(listener);
            // The arguments are the URL, user agent, content disposition, MIME type and a content
            // length of 1234.
            listener.onDownloadStart(file, "UA-test", "attachment; filename=report.pdf", "application/pdf", 1234);
            idle(0);
            // The download record is written on the pool, so the pool is drained before the table
            // is read.
            drainPool();

            DownloadV2Bean saved = new DownloadDao(home).getDownloadByUrl(file);
            assertNotNull(saved);
            assertEquals("report.pdf", saved.getName());
            // the only tab's site cookie goes with the request
            await(() -> !cookies.isEmpty());
            assertEquals("sid=42", cookies.get(0));
        } finally {
            // In finally, so the server stops even when an assertion above fails.
            server.stop(0);
        }

        // the downloads screen lists it
        ActivityController<DownloadedActivity> downloads = Robolectric.buildActivity(DownloadedActivity.class).setup();
        // Three rounds of draining the pool and idling 100 ms let the list's load and its posting
        // to the view both finish.
        for (int i = 0; i < 3; i++) {
            drainPool();
            idle(100);
        }
        RecyclerView list = find(downloads.get().getWindow().getDecorView(), RecyclerView.class);
        assertNotNull(list);
        assertNotNull(list.getAdapter());
        assertEquals(1, list.getAdapter().getItemCount());
        downloads.pause().stop().destroy();
    }

    @Test
    public void homePageTakesTheChosenThemeOrTheNavigationPage() throws Exception {
        // Keeps the guide from being queued on each of the starts below.
        SettingsStore.putBoolean("SHOWGUIDE", false);
        // Indexed by HomeStyle ordinal, so the order here must follow the enum's declaration
        // order.
        Class<?>[] themes = {OldTheme.class, NeTheme.class, QuarkTheme.class, ChromeTheme.class, ViaTheme.class,
                EdgTheme.class};
        for (HomeStyle style : HomeStyle.values()) {
            BaseApplication.getInstance().setHomeTheme(style.getState(), true);
            // A null address starts with no data, so the home container shows the home page.
            start(null);
            Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
            assertEquals(style.name(), themes[style.ordinal()], page.getClass());
            // the home page's engine list arrives while the screen is still there
            drainPool();
            idle(0);
            // Each screen is destroyed before the next theme is set and started.
            controller.pause().stop().destroy();
        }
        // a navigation page other than the built-in one is shown as a web page, whose search box
        // searches through the page bridge
        BrowserSettings.getInstance().setNaviUrl("http://127.0.0.1/navi.html", true);
        start(null);
        Fragment navi = home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        assertTrue(navi instanceof WebTheme);
        ((WebJsBridge) Shadows.shadowOf((WebView) navi.getView()).getJavascriptInterface("JSInterface")).GoSearch("cats");
        // 600 ms is more than the 500 ms delay before openUrl loads the address.
        idle(600);
        assertTrue(tab().getUrl(), tab().getUrl().contains("cats"));
        // the screen made again from its saved state, once the app's process was ended, brings
        // the page back
        Bundle saved = new Bundle();
        // The state is saved into the bundle first, then the screen is destroyed. setup(saved)
        // builds a new MainActivity from that bundle alone.
        controller.saveInstanceState(saved).pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup(saved);
        home = controller.get();
        idle(0);
        navi = home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        // The restored navigation fragment reloads the custom address rather than the built-in
        // page.
        assertEquals("http://127.0.0.1/navi.html", Shadows.shadowOf((WebView) navi.getView()).getLastLoadedUrl());
    }

    // ---- helpers

    private boolean startedGuide() {
        Intent next;
        // Takes intents off the queue until a guide intent is found or the queue is empty. Either
        // way, the entries read are used up.
        while ((next = Shadows.shadowOf(home).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
