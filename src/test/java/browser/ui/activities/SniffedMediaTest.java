/*
 * Checks what the main screen offers for media a page requested. Each media request is passed
 * through the engine's interception callback, then the video panel and the sniff sheet are driven
 * and their results read back. A JDK HttpServer serves three fixed files, and a LocalApiServer
 * records the product-server requests and replies from its replies map. Each test subscribes on
 * EventBus to catch the search the panel posts, and switches the screen to the system core before
 * intercepting media.
 */
package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.file.FileUtils;
import com.sun.net.httpserver.HttpServer;
import com.vellanex.lineght.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import custom.WebJsBridge;

/**
 * What the main screen offers for the media a page requested: the sniffed-video panel (the page's
 * title to search, a file's size, a playlist's text handed to the product server when it is
 * shared) and the sniff sheet's Save on a picture. The site runs on 127.0.0.1; the product server
 * is a LocalApiServer (the instrumented packages give this class a sandbox of its own, where ApiUrls
 * is loaded after the setting is made).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norvanex.modulenetrequest", "browser.ui.activities.sniffedmedia"})
public class SniffedMediaTest extends MainScreenTest {
    // A one-segment playlist. Its leading # is sent URL-encoded as %23, which the share check
    // looks for.
    private static final String PLAYLIST = "#EXTM3U\n#EXTINF:4,\nseg0.ts\n#EXT-X-ENDLIST\n";
    private static LocalApiServer api;
    private static HttpServer site;
    private static String origin;
    private String searched;

    @BeforeClass
    public static void startServers() throws Exception {
        api = new LocalApiServer(200, path -> {
        });
        // The sizes give the checks their numbers: 2048 bytes is shown as "2KB", and the saved
        // picture must be 300 bytes.
        Map<String, byte[]> files = Map.of("/clip.mp4", new byte[2048], "/live.m3u8",
                PLAYLIST.getBytes(StandardCharsets.UTF_8), "/cat.png", new byte[300]);
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A HEAD request gets the headers, including Content-Length, but no body, so a size
            // query learns 2048 without a download.
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) {
                    out.write(body);
                }
            }
        });
        site.start();
        origin = "http://127.0.0.1:" + site.getAddress().getPort();
    }

    @AfterClass
    public static void stopServers() {
        site.stop(0);
        api.stop();
    }

    @Before
    public void sniffingOn() {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        // Turned on before each test starts the screen, so the screen sniffs from its first page.
        SharedPrefs.putBoolean("sniffvideo", true);
        // Registered here and unregistered in stopListening, so one test's instance stops
        // receiving events once that test ends.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSearch(SearchInputEvent event) {
        // Keeps the last search input so the test can compare it with the page title.
        searched = event.getInput();
    }

    @Test
    public void videoPanelSearchesThePageTitleShowsTheSizeAndSharesThePlaylistText() throws Exception {
        api.replies.put("/api/M3u8/set", "{\"url\":\"http://127.0.0.1/hosted.m3u8\"}");
        String page = origin + "/a.html";
        startOnSystemCore(page);
        intercept(origin + "/clip.mp4");
        intercept(origin + "/live.m3u8");
        List<UpdateInputEvent> videos = home.getVideoSniffer().getVideos();
        // The playlist is the second sniffed item, index 1. Its body is fetched after
        // interception, which the share step needs.
        await(() -> videos.get(1).getBody() != null, 100, 50);

        home.findViewById(R.id.ib_settle).performClick();
        idle(600);
        String title = home.getCurrentWebView().getTitle();
        assertEquals(home.getString(R.string.copyrightsniff) + title.replace("http://", ""),
                ((TextView) home.findViewById(R.id.tv_copyright)).getText().toString());
        home.findViewById(R.id.tv_go).performClick();
        assertEquals(title, searched);
        // the server is asked the file's size
        await(() -> "2KB".contentEquals(((TextView) home.findViewById(R.id.tv_filesize)).getText()), 100, 50);

        // the playlist, shared: its text goes to the product server
        GridView grid = home.findViewById(R.id.mv_lists);
        // Position 1 selects the playlist, the second item intercepted.
        grid.performItemClick(null, 1, 1);
        RecyclerView icons = home.findViewById(R.id.rv_icons);
        icons.measure(0, 0);
        // A RecyclerView creates its view holders only after measure and layout. Without these
        // steps findViewHolderForAdapterPosition returns null.
        icons.layout(0, 0, 1000, 200);
        icons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_bg).performClick();
        await(() -> api.requests.containsKey("/api/M3u8/set"), 100, 50);
        assertTrue(api.requests.get("/api/M3u8/set").contains("content=%23EXTM3U"));
    }

    @Test
    public void sniffSheetSavesAPicture() throws Exception {
        mountStorage();
        startOnSystemCore(origin + "/a.html");
        intercept(origin + "/cat.png");
        ((WebJsBridge) Shadows.shadowOf(engine()).getJavascriptInterface("JSInterface")).readPic();
        idle(600);
        ListView sheet = home.getWindow().getDecorView().findViewById(R.id.newItemListView);
        sheet.getOnItemLongClickListener().onItemLongClick(sheet, sheet, 0, 0);
        ListView menu = (ListView) Shadows.shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(home.getString(R.string.savelocal), menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        File saved = new File(FileUtils.getDownloadPath(), "cat.png");
        // Done once the file on disk reaches the 300 bytes the site served.
        await(() -> saved.length() == 300, 100, 50);
    }

    private void startOnSystemCore(String page) {
        start(page);
        // A plain post after start, which the already-built screen receives. idle runs its
        // handling before any media is intercepted.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, ""));
        idle(0);
    }

    private void intercept(String url) {
        // The returned response is ignored; the request is recorded as a side effect of this call.
        Shadows.shadowOf(engine()).getWebViewClient().shouldInterceptRequest(engine(), request(url, false));
        idle(0);
    }
}
