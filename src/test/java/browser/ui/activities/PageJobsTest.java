/*
 * Drives the main screen under Robolectric through its page jobs: user scripts, an extension
 * package, a scanned code, links to apps and other sites, certificate, site log-in and load-error
 * callbacks, and the account log-in. One JDK HttpServer on a loopback port answers every
 * product-server and site request. Each test fills the shared served map before it starts the
 * screen. The tests call the engine's WebViewClient callbacks directly, then read what the shadow
 * WebView recorded: the last loaded URL, the last evaluated script, or the last
 * loadDataWithBaseURL.
 */
package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.phone.scancode.export.adapter.MPScan;
import com.alipay.android.phone.scancode.export.adapter.MPScanActivity;
import com.example.moduledatabase.dao.MySptDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.user.UserUtil;
import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.server.FileServer;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.moduleuser.ui.view.JsEditDialog;
import com.sun.net.httpserver.HttpServer;
import com.vellanex.lineght.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import browser.utils.VellaNexCrxUtil;
import custom.WebJsBridge;

/**
 * Page jobs of the main screen reached from the program's start: user scripts, extensions, QR
 * codes, links to other apps, certificate/log-in/error pages of a site, and the account log-in.
 * The product server and the sites are a local HTTP server; ApiUrls is pointed at it before its
 * package is loaded in this class's own sandbox (the second, empty package only makes the list
 * one that no other class uses).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norvanex.modulenetrequest", "browser.ui.activities.pagejobs"})
public class PageJobsTest extends MainScreenTest {
    private static final String PAGE = "http://127.0.0.1/a.html";
    private static final String PAGE_B = "http://127.0.0.1/b.html";
    // Maps a request path to its response body. It is concurrent because the server's handler
    // thread reads it while a test thread writes to it. It is static, so entries from one test are
    // still there in later tests.
    private static final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // The log-in path is answered from the form body: a form containing password=right
            // gets status 0 with a cookie holding the nickname Ann, and any other form gets status
            // 1. Any other path is looked up in served, and an unknown path gives null.
            byte[] body = !path.equals("/api/User/login") ? served.get(path) : (form.contains("password=right")
                    ? "{\"status\":0,\"cookie\":\"{\\\"nickname\\\":\\\"Ann\\\"}\"}" : "{\"status\":1}").getBytes();
            // A null body becomes a 404. A length of -1 tells HttpExchange that no body follows.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Built only after start, once the real bound port is known.
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // The API base is host plus /api, so a product-server call for /api/Js/list reaches the
        // served entry with that path.
        System.setProperty("lineght.api.base", host + "/api");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // Cleared so later test classes in the same JVM do not inherit this base.
        System.clearProperty("lineght.api.base");
    }

    @Override
    protected void start(String url) {
        // Stored before super.start builds the screen, so even the restarts inside a test read
        // false.
        SettingsStore.putBoolean("SHOWGUIDE", false);
        super.start(url);
    }

    // ---- user scripts

    @Test
    public void userScriptLinkIsInstalledAndThenRunsOnMatchingPages() throws Exception {
        String link = host + "/js/dark.user.js";
        served.put("/js/dark.user.js", ("// ==UserScript==\n// @name Dark\n// @description night\n// @version 1.0\n"
                + "// @include 127.0.0.1/b\n// ==/UserScript==\ndocument.body.className='dark';").getBytes());
        // the script list the product server offers holds none of the user's own scripts
        served.put("/api/Js/list", "[{\"id\":7,\"md5\":\"m7\",\"jsdefault\":\"1\",\"jseffective\":\"1\"}]".getBytes());
        start(PAGE);
        follow(link);
        // The link goes through the engine, and the edit dialog appears only after the script's
        // text has been fetched, hence the wait.
        await(() -> JsEditDialog.instance != null);
        View editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The name field joins the name and the version: "Dark" + "1.0" gives "Dark1.0".
        assertEquals("Dark1.0", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
        assertEquals("127.0.0.1/b", ((EditText) editor.findViewById(R.id.et_host)).getText().toString());
        editor.findViewById(R.id.tv_save).performClick();
        assertNull(JsEditDialog.instance);
        // The saved row is found by the MD5 of that joined name, which shows Save stored it.
        assertNotNull(MySptDao.getByMd5(Md5Utils.md5("Dark1.0")));

        // it runs once a page of its rule has loaded, and on no other page
        follow(PAGE);
        finishPage(PAGE);
        // String.valueOf guards against null, which lastScript returns when nothing has been
        // evaluated yet.
        assertFalse(String.valueOf(lastScript()).contains("dark"));
        follow(PAGE_B);
        finishPage(PAGE_B);
        assertTrue(lastScript().contains("document.body.className='dark'"));

        // the next start of the program loads it from the store again
        controller.pause().stop().destroy();
        // Drops the cached settings, so the new screen has to read its script list from storage
        // rather than from memory.
        BrowserSettings.getInstance().clearInstance();
        start(PAGE_B);
        // The list loads asynchronously, and the script is chosen when the page finishes, so the
        // wait has to come before finishPage.
        await(() -> !BrowserSettings.getInstance().getJsList().isEmpty());
        finishPage(PAGE_B);
        assertTrue(lastScript().contains("document.body.className='dark'"));
    }

    // ---- extensions

    @Test
    public void extensionOfferedByPageIsDownloadedInstalledServedAndRemoved() throws Exception {
        // the site offering the package
        File site = Files.createTempDirectory("crxsite").toFile();
        // The zip helper takes entry names and contents in pairs. The popup holds a line comment
        // and escaped text so the page can be checked for them after serving.
        Files.write(new File(site, "hello.crx").toPath(), zip("manifest.json",
                "{\"name\":\"Hello\",\"browser_action\":{\"default_popup\":\"popup.html\",\"default_title\":\"Hi\"}}",
                "popup.html", "<html><head><script>var a = 1; // one\nvar b = 2;</script></head><body>hi &lt;b&gt;</body></html>"));
        // The package site runs on its own free port, apart from the API server.
        int sitePort = LocalApiServer.freePort();
        new FileServer(sitePort, site).start();
        // the downloader needs these granted and free space on the download folder
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers block counts for the download folder so that its free-space check finds room.
        ShadowStatFs.registerStats(FileUtils.getDownloadPath(), 1000, 1000, 1000);
        // Set before start so the extension server uses a port known to be free.
        VellaNexCrxUtil.getInstance().PORT = LocalApiServer.freePort();
        start(PAGE);
        // the page's addon() call through its JS bridge
        WebJsBridge bridge = (WebJsBridge) Shadows.shadowOf(engine()).getJavascriptInterface("JSInterface");
        // addon answers "success" at once. The download and install continue afterwards, hence the
        // wait on the installed list.
        assertEquals("success", bridge.addon("http://127.0.0.1:" + sitePort + "/hello.crx"));
        List<VellaNexCrxBean> installed = BaseApplication.getInstance().getCrxBeans();
        await(() -> !installed.isEmpty());
        VellaNexCrxBean crx = installed.get(0);
        assertEquals("hello", crx.getID());

        // its local server on 127.0.0.1 gives the popup to the page, with the extension runtime put in
        String page = read(engineClient().shouldInterceptRequest(engine(), request(crx.getBaseUrl("popup.html"), false)));
        assertTrue(page.contains("yujiancrx.runtime.setManifest(") && page.contains("hi"));
        // the page's own lines and escaped text come through as they are
        assertTrue(page.contains("// one\nvar b = 2;") && page.contains("hi &lt;b&gt;"));

        // switched on in the list: its popup opens; switched off: it is gone
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.OPENCRX, "hello"));
        // Lets delayed UI work run so the popup dialog, titled with default_title "Hi", exists.
        idle(400);
        assertFalse(textsIn(ShadowDialog.getLatestDialog(), "Hi").isEmpty());
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.REMOVECRX, "hello"));
        idle(0);
        assertTrue(installed.isEmpty());
        // Once the extension is removed, interception returns null, so its URLs are no longer
        // served locally.
        assertNull(engineClient().shouldInterceptRequest(engine(), request(crx.getBaseUrl("popup.html"), false)));
    }

    // ---- QR code

    @Test
    public void scannedCodeFromHomePageScanButtonIsOpened() {
        // No URL means the home page is shown, which is where the scan button is.
        start(null);
        // Sets the code the scan screen will report.
        MPScan.setCodeInView(PAGE_B);
        home.findViewById(R.id.homepage_go).performClick();
        Intent scan = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MPScanActivity.class.getName(), scan.getComponent().getClassName());
        // Built with the started intent, the scan activity hands over its code and finishes during
        // setup.
        assertTrue(Robolectric.buildActivity(MPScanActivity.class, scan).setup().get().isFinishing());
        // Gives the result time to reach the main screen and load.
        idle(500);
        assertEquals(PAGE_B, loadedUrl());
    }

    // ---- other apps and other sites

    @Test
    public void appLinkOpensTheAppAfterAskingAndOutsideLinkOpensOnce() {
        BrowserSettings.getInstance().setConfirmOption(true, false);
        start(PAGE);
        // Returning true means the screen handles this non-web link itself instead of letting the
        // engine load it.
        assertTrue(engineClient().shouldOverrideUrlLoading(engine(), request("weixin://dl/chat", true)));
        home.findViewById(R.id.tabs_chooser_action).performClick();
        Intent app = Shadows.shadowOf(home).getNextStartedActivity();
        // The chooser's action starts an activity whose data is the link itself.
        assertEquals(Uri.parse("weixin://dl/chat"), app.getData());

        // a link to another site: "open this time" goes there without remembering the choice
        assertTrue(engineClient().shouldOverrideUrlLoading(engine(), request("http://other.test/c.html", true)));
        idle(0);
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Clicks the first entry of the menu the link opened.
        menu.performItemClick(null, 0, 0);
        idle(0);
        assertEquals("http://other.test/c.html", loadedUrl());
    }

    // ---- certificate, site log-in and load errors

    @Test
    public void certificateSiteLoginAndLoadErrorDialogs() {
        start(PAGE);
        List<String> answers = new ArrayList<>();
        // Each answer is recorded in order, so the answers list shows the sequence of choices.
        SslErrorHandler ssl = new SslErrorHandler() {
            public void proceed() {
                answers.add("proceed");
            }

            public void cancel() {
                answers.add("cancel");
            }
        };
        // The SslError argument is null; only the handler is used here.
        engineClient().onReceivedSslError(engine(), ssl, null);
        clickInLatestDialog(home.getString(R.string.deny));
        engineClient().onReceivedSslError(engine(), ssl, null);
        clickInLatestDialog(home.getString(R.string.foreveragree));
        Dialog asked = ShadowDialog.getLatestDialog();
        // trusted for good: no more asking
        engineClient().onReceivedSslError(engine(), ssl, null);
        // The third error opens no new dialog, so the latest dialog is still the one from the
        // second error.
        assertEquals(asked, ShadowDialog.getLatestDialog());
        assertEquals(List.of("cancel", "proceed", "proceed"), answers);

        // Returning false says no stored credentials fit, so the screen has to ask the user.
        HttpAuthHandler auth = new HttpAuthHandler() {
            public boolean useHttpAuthUsernamePassword() {
                return false;
            }

            public void proceed(String user, String password) {
                answers.add(user + ":" + password);
            }

            public void cancel() {
                answers.add("no login");
            }
        };
        engineClient().onReceivedHttpAuthRequest(engine(), auth, "127.0.0.1", "site");
        View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) login.findViewById(R.id.down_name)).setText("ann");
        ((EditText) login.findViewById(R.id.down_url)).setText("pw");
        login.findViewById(R.id.positiveButton).performClick();
        // Index 3 follows the three SSL answers already recorded.
        assertEquals("ann:pw", answers.get(3));
        // a log-in the user cancels ends the request
        engineClient().onReceivedHttpAuthRequest(engine(), auth, "127.0.0.1", "site");
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.negativeButton).performClick();
        assertEquals("no login", answers.get(4));

        // A host-lookup failure on a main-frame request makes the screen render its own error
        // page.
        engineClient().onReceivedError(engine(), request(PAGE, true), new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // The error page is loaded with the failed URL as its base and the error's description in
        // its HTML.
        assertEquals(PAGE, Shadows.shadowOf(engine()).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(Shadows.shadowOf(engine()).getLastLoadDataWithBaseURL().data.contains("net::ERR_NAME_NOT_RESOLVED"));
    }

    // ---- account log-in

    @Test
    public void passwordLogInIsRefusedThenSucceedsAndKeepsTheUser() throws Exception {
        // Served before the form opens, so a captcha request during this log-in gets a body
        // instead of a 404.
        served.put("/api/User/captcha", "{\"validity\":1,\"img\":\"\"}".getBytes());
        start(PAGE);
        // Sticky, so the event is still delivered if the screen subscribes after the post.
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
        idle(0);
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.edit_userName)).setText("ann");
        ((CheckBox) form.findViewById(R.id.cb_agree)).setChecked(true);
        clickInLatestDialog(home.getString(R.string.next_step));
        // the server knows the account: the password step
        await(() -> !textsIn(form, home.getString(R.string.login)).isEmpty());

        ((EditText) form.findViewById(R.id.edit_password)).setText("wrong");
        clickIn(form, home.getString(R.string.login));
        TextView error = form.findViewById(R.id.tv_error);
        // The wrong password gets status 1 from the server, which shows the error line and stores
        // no user.
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.forget_find), error.getText().toString());
        assertNull(UserUtil.loadLoginUser());

        ((EditText) form.findViewById(R.id.edit_password)).setText("right");
        clickIn(form, home.getString(R.string.login));
        // the user is stored on the request's thread before the success is posted to the screen
        await(() -> home.getString(R.string.login_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ann", UserUtil.loadLoginUser().getNickname());
        assertEquals(home.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());

        // once the screen is built again (a restart), the log-in opens on the new screen
        controller.pause().stop().destroy();
        start(PAGE);
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
        idle(0);
        // The dialog's base context is the new screen, so the sticky event reached the live
        // activity and not the destroyed one.
        assertSame(home, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    // ---- helpers

    private String loadedUrl() {
        return Shadows.shadowOf(engine()).getLastLoadedUrl();
    }

    /** A link of the page is followed: the engine goes there itself and reports the start. */
    private void follow(String url) {
        assertFalse(engineClient().shouldOverrideUrlLoading(engine(), request(url, true)));
        engine().loadUrl(url);
        engineClient().onPageStarted(engine(), url, null);
    }

    private void finishPage(String url) {
        engineClient().onPageFinished(engine(), url);
    }

    private String lastScript() {
        return Shadows.shadowOf(engine()).getLastEvaluatedJavascript();
    }

    private static String read(android.webkit.WebResourceResponse response) {
        try (Scanner scanner = new Scanner(response.getData(), "UTF-8")) {
            // The \A delimiter makes the whole stream one token. Closing the Scanner also closes
            // the response stream.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
