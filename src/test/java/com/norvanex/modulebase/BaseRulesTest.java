/*
 * Robolectric tests that pin down the shared helpers for opening downloads, serving local files,
 * fetching search suggestions, parsing addresses, matching ad-block rules and showing dialogs.
 * Each test builds its own activity, files or server from the application held in app. Results are
 * read back through Robolectric shadows, the intents that were started, HTTP responses from a
 * local FileServer, and an EventBus subscriber. The server tests write files with write() and then
 * start a FileServer on a port from LocalApiServer.freePort(), so each test gets its own port.
 */
package com.norvanex.modulebase;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.norvanex.modulebase.events.AdblockBeans;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.file.FileOpener;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.SearchSuggest;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.server.FileServer;
import com.norvanex.modulebase.views.BottomConfirmPopup;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulebase.views.TwoEditDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import browser.ui.activities.LocalApiServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the modulebase utilities that downloads, suggestions, ad blocking, extensions and
 * dialogs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {
    /**
     * Set before every test by setUp; the tests use it for the files directory, the package name,
     * string resources and the application shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    public static class UrlEvents {
        final List<String> urls = new ArrayList<>();

        @Subscribe
        public void on(HomeActivityEvent event) {
            urls.add(event.getMsg());
        }
    }

    @Test
    public void downloadedFilesOpenByTheirType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileOpener opener = new FileOpener(activity);
        // The extension is the text after the last dot, lower-cased, so "b.tar.GZ" gives "gz"; a
        // name ending in a dot gives "unknown".
        assertEquals("gz", opener.getExtension("a/b.tar.GZ"));
        assertEquals("unknown", opener.getExtension("file."));

        // Each pair is a path and the MIME type its viewer intent must carry; ".MP3" shows that
        // the case of the extension is ignored.
        String[][] cases = {{"/sdcard/a.MP3", "audio/*"}, {"/sdcard/a.mp4", "video/*"},
                {"/sdcard/a.png", "image/*"}, {"/sdcard/a.zip", "application/zip"},
                {"/sdcard/a.rar", "application/rar"}};
        for (String[] c : cases) {
            // The first argument is left empty, so the type comes from the path alone.
            opener.openFile("", c[0]);
            // openFile starts a chooser, and the real view intent rides in its EXTRA_INTENT;
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // its own.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals(c[1], target.getType());
            // Handed over through the app's file provider, readable by the chosen app.
            assertEquals("content://" + app.getPackageName() + ".fileprovider/root" + c[0], target.getDataString());
            assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }

        // A saved web page opens in the browser and the file screen closes.
        UrlEvents events = new UrlEvents();
        // Registering before the call and unregistering in finally keeps the collector off the
        // default bus even when openFile throws, so it can't receive later tests' events.
        EventBus.getDefault().register(events);
        try {
            opener.openFile("", "/sdcard/saved.mht");
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(Arrays.asList("file:///sdcard/saved.mht"), events.urls);
        assertTrue(activity.isFinishing());

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A file that does not exist starts nothing and shows the have_delete toast, even with an
        // explicit "bin" type.
        new FileOpener(other).openFile("bin", "/sdcard/missing.bin");
        assertNull(shadowOf(other).getNextStartedActivity());
        assertEquals(app.getString(R.string.have_delete), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Creates any missing parent directories, replaces the file's content with the UTF-8 text, and
     * returns the file so its path can be used.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void fileServerServesOnlyFilesUnderItsRoot() throws Exception {
        // The server root is a subdirectory, and secret.txt is written one level above it, outside
        // the root.
        File root = new File(app.getFilesDir(), "crx/ext");
        File page = write(new File(root, "pop up.html"), "<b>hi</b>");
        File secret = write(new File(app.getFilesDir(), "secret.txt"), "token");
        int port = LocalApiServer.freePort();
        new FileServer(port, root).start();
        String base = "http://127.0.0.1:" + port;
        OkHttpClient client = new OkHttpClient();

        // A request path equal to the file's absolute path is served, and the .html name yields
        // text/html.
        try (Response byPath = client.newCall(new Request.Builder().url(base + page.getAbsolutePath()).build()).execute()) {
            assertEquals(200, byPath.code());
            assertEquals("text/html", byPath.header("Content-Type"));
            assertEquals("<b>hi</b>", byPath.body().string());
        }
        // A path relative to the root works too: the encoded space is decoded and the query string
        // is ignored.
        try (Response relative = client.newCall(new Request.Builder().url(base + "/pop%20up.html?v=1").build()).execute()) {
            assertEquals("<b>hi</b>", relative.body().string());
        }
        // An absolute path that lies outside the root gets 404 and not the file.
        try (Response outside = client.newCall(new Request.Builder().url(base + secret.getAbsolutePath()).build()).execute()) {
            assertEquals(404, outside.code());
        }
        // Only reads are served; a POST, here with a null media type, gets 405.
        try (Response post = client.newCall(new Request.Builder().url(base + "/pop%20up.html")
                .post(RequestBody.create(null, "x")).build()).execute()) {
            assertEquals(405, post.code());
        }
    }

    @Test
    public void searchSuggestionsAreDecodedAndCleaned() throws Exception {
        File root = app.getFilesDir();
        // The file mimics a suggestion response: the query, then an array of candidates. Traced
        // against the expectation, "%20" is decoded, the escaped quotes are stripped, the empty
        // entry is dropped and "font" is not returned.
        write(new File(root, "su.json"),
                "[\"jav\",[\"java%20tutorial\",\"\\\"quoted\\\"\",\"font\",\"\",\"javascript\"]]");
        int port = LocalApiServer.freePort();
        new FileServer(port, root).start();
        // The query is appended after "wd=", so the call fetches /su.json?wd=jav, and the server
        // ignores everything after the "?".
        SearchSuggest.init(app, "http://127.0.0.1:" + port + "/su.json?wd=");

        BlockingQueue<String[]> results = new LinkedBlockingQueue<>();
        // Results come back through a callback that may run on another thread; poll waits up to
        // ten seconds and returns null on a timeout, which then fails the array assertion.
        SearchSuggest.getInstance().suggest("jav", results::add);
        assertArrayEquals(new String[]{"java tutorial", "quoted", "javascript"},
                results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void suggestionsWithAPercentSignOrOnlySpacesKeepEveryRealSuggestion() throws Exception {
        File root = app.getFilesDir();
        // "100% cotton" has to survive even though "%20" is decoded elsewhere, and entries made
        // only of spaces are dropped.
        write(new File(root, "su2.json"), "[\"100\",[\"100% cotton\",\"  \",\"100 days\",\"   \"]]");
        int port = LocalApiServer.freePort();
        new FileServer(port, root).start();
        SearchSuggest.init(app, "http://127.0.0.1:" + port + "/su2.json?wd=");

        BlockingQueue<String[]> results = new LinkedBlockingQueue<>();
        SearchSuggest.getInstance().suggest("100", results::add);
        assertArrayEquals(new String[]{"100% cotton", "100 days"}, results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void addressRules() {
        // getHost drops the scheme, the port, the path and the query, and it also works with no
        // scheme.
        assertEquals("m.baidu.com", UrlUtils.getHost("https://m.baidu.com:8080/s?wd=1"));
        assertEquals("www.a.com", UrlUtils.getHost("www.a.com/x"));
        assertEquals("a.com", UrlUtils.getHostName("http://www.a.com/"));
        // The root domain keeps three labels for a host ending in ".com.cn" and two otherwise, and
        // an IP address comes back whole without its port.
        assertEquals("sina.com.cn", UrlUtils.getRootDomain("https://news.sina.com.cn/x"));
        assertEquals("baidu.com", UrlUtils.getRootDomain("m.baidu.com"));
        assertEquals("192.168.1.10", UrlUtils.getRootDomain("http://192.168.1.10:80/"));
        // Drops the scheme, the query and the fragment, and keeps the host and the path.
        assertEquals("a.com/login", UrlUtils.getHostAndPath("https://a.com/login?x=1#f"));
        assertEquals("http://127.0.0.1:8080", UrlUtils.getOrigin("http://127.0.0.1:8080/x"));
        // A scheme-less host with a path and an "about:" address count as URLs; a bare word or
        // text containing a space does not.
        assertTrue(UrlUtils.isUrl("baidu.com/s"));
        assertTrue(UrlUtils.isUrl("about:blank"));
        assertFalse(UrlUtils.isUrl("hello"));
        assertFalse(UrlUtils.isUrl("java tutorial.com"));
        // The input is a JSON array of strings; escaped slashes are unescaped, so both forms give
        // plain URLs.
        assertEquals(Arrays.asList("https://a.com/?url=", "http://b.cn/j?v="),
                UrlUtils.parseJiexiList("[\"https:\\/\\/a.com\\/?url=\",\"http://b.cn/j?v=\"]"));

        // The extension is lower-cased and taken from the last path segment only, so the query is
        // ignored and "dir.v2/file" has none.
        assertEquals("mp4", FileUtils.getExtension("https://a.com/v/x.MP4?t=1"));
        assertEquals("", FileUtils.getExtension("https://a.com/dir.v2/file"));
        assertEquals("https://a.com/v.m3u8", FileUtils.normalizeUrl("https://a.com/v.m3u8?sign=1#t"));
        // Sizes under 1024 stay in bytes; 1536/1024 gives "1.5KB"; 5L<<30 is 5·2^30 bytes, which
        // prints as "5GB" without ".0".
        assertEquals("1023B", FileUtils.formatSize(1023));
        assertEquals("1.5KB", FileUtils.formatSize(1536));
        assertEquals("5GB", FileUtils.formatSize(5L << 30));
    }

    @Test
    public void adblockRulesMatchLikeAdblockPlus() {
        // "||" matches the named host and any subdomain, but not a longer label, a host that only
        // starts with the name, or the name inside a query; the "$script" suffix leaves option
        // null.
        AdblockBeans domain = new AdblockBeans("--||ads.example.com^$script");
        assertNull(domain.option);
        assertTrue(domain.matches("https://ads.example.com/a.js"));
        assertTrue(domain.matches("http://cdn.ads.example.com:8080/x"));
        assertFalse(domain.matches("https://badads.example.com/a.js"));
        assertFalse(domain.matches("https://ads.example.com.evil.net/"));
        assertFalse(domain.matches("https://site.com/?u=ads.example.com"));

        // Text after "@" goes into option, and the pattern keeps the rest without the leading
        // "--"; "*" is a wildcard, the trailing "|" anchors the end so a query after ".gif" fails,
        // and matching ignores case.
        AdblockBeans path = new AdblockBeans("--/banner/*.gif|@sina.com.cn");
        assertEquals("/banner/*.gif|", path.pattern);
        assertEquals("sina.com.cn", path.option);
        assertTrue(path.matches("https://img.com/banner/top.GIF"));
        assertFalse(path.matches("https://img.com/banner/top.gif?x=1"));

        // A single leading "|" anchors the rule at the start of the URL, so the same text later in
        // a query does not match.
        AdblockBeans start = new AdblockBeans("--|http://track.");
        assertTrue(start.matches("http://track.a.com/p"));
        assertFalse(start.matches("https://x.com/?r=http://track.a.com"));
        // A rule that holds only an "@" option has an empty pattern and matches nothing.
        assertFalse(new AdblockBeans("--@a.com").matches("https://a.com/"));
    }

    @Test
    public void twoEditDialogHidesFieldsAndSubmitsOnEnter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> submitted = new ArrayList<>();
        TwoEditDialog.TwoEditDialogBuilder builder = new TwoEditDialog.TwoEditDialogBuilder(activity);
        builder.setTitle("Edit").setNameText("not show").setUrlText("https://a.com")
                .setPositiveButton("OK", (dialog, which) -> submitted.add(builder.getUrlText()));
        TwoEditDialog dialog = builder.create();
        dialog.show();

        EditText url = dialog.getUrlEdit();
        assertEquals("https://a.com", url.getText().toString());
        // The name field is hidden even though name text was set, and the negative button is
        // hidden because none was configured.
        assertEquals(View.GONE, dialog.findViewById(R.id.down_name).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
        url.setText("https://b.com");
        // A full Enter press on the URL field fires the positive action once, with the text as it
        // is at that moment.
        url.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        url.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("https://b.com"), submitted);
    }

    @Test
    public void bottomConfirmRunsTheChoiceThenClosesAndUndimsThePage() {
        // visible() attaches the activity's window, which the popup needs before it can be shown
        // over it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        List<String> clicks = new ArrayList<>();
        BottomConfirmPopup popup = new BottomConfirmPopup(activity, null, "Delete?", "Title", "OK",
                "Cancel", v -> clicks.add("ok"), v -> clicks.add("cancel"));
        popup.show();
        // Advances the main looper by 500 ms of fake time so posted show work runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(popup.isShowing());
        // While the popup is open, the activity window is dimmed to alpha 0.6.
        assertEquals(0.6f, activity.getWindow().getAttributes().alpha, 0.01f);

        // The popup window is found through the application shadow, and its content view holds the
        // tv_ok button.
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        content.findViewById(R.id.tv_ok).performClick();
        // After the OK click, the queued work is run again; then only the OK listener has fired,
        // the popup is closed and alpha is back to 1.0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("ok"), clicks);
        assertFalse(popup.isShowing());
        assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0.01f);
    }

    /**
     * Native graphics mode is needed so draw() really rasterizes pixels into the bitmap that is
     * read below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mimicryLinearLayoutPaintsItsOwnOpaqueBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // The parent has no background of its own, so the pixel read later comes only from the
        // layout being tested.
        parent.addView(new MimicryLinnerLayout(activity), new FrameLayout.LayoutParams(200, 100));
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));
        // The centre pixel (100, 50) must be opaque, alpha 0xff, with 0xeb in each colour channel.
        assertEquals(0xffebebeb, bitmap.getPixel(100, 50));
    }
}
