/*
 * Serves files from a temporary directory through a FileServer and checks what NetApiClient and
 * SearchManager take over from them. Each test writes the reply files first, then makes the
 * request. A RequestCallback adapter puts each outcome on a queue, and the test waits up to 10
 * seconds for it. The request path under the server's address maps to a file of the same relative
 * path under root.
 */
package com.norvanex.modulefunc.search;

import com.norvanex.modulebase.globalvariable.JsScripts;
import com.norvanex.modulebase.server.FileServer;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.beans.MsgBean;
import com.norvanex.modulenetrequest.model.WhiteXiuTanBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * What the browser takes over from the product server, served here by a FileServer on 127.0.0.1
 * named by the "lineght.api.base" setting. ApiUrls reads the setting once, when first loaded;
 * instrumenting its package gives this class a sandbox (class loader) of its own, so ApiUrls is
 * first loaded here, after the setting is made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norvanex.modulenetrequest")
public class ServerDataTest {
    private static final String BASE = "lineght.api.base";
    private static File root;
    private static String host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Every file written by serve lives under this directory, one file per request path.
        root = Files.createTempDirectory("tests3-server").toFile();
        int port;
        // The socket only finds a free port and is closed again, so that FileServer can bind that
        // port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        new FileServer(port, root).start();
        host = "http://127.0.0.1:" + port;
        // Must be set before ApiUrls is first loaded in this class's sandbox, because it reads the
        // setting only once.
        System.setProperty(BASE, host + "/api");
    }

    @AfterClass
    public static void clearSetting() {
        System.clearProperty(BASE);
    }

    /**
     * The path is relative to root and mirrors the URL, so "api/Js/tempapi" answers host +
     * "/api/Js/tempapi"; parent folders are created on demand.
     */
    private static void serve(String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Collects what a request delivers; "error" for onError. */
    private static NetApiClient.RequestCallback collect(BlockingQueue<Object> results) {
        // A null success result is queued as "done" because the queue refuses null, and an error
        // is queued as the string "error".
        return new NetApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                results.add(result == null ? "done" : result);
            }

            @Override
            public void onError() {
                results.add("error");
            }
        };
    }

    @Test
    public void scriptTemplatesAndSniffWhitelistAreTakenOver() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        NetApiClient client = new NetApiClient();
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        // Contains a #name# marker, which is what this reply must look like for it to be taken as
        // a template.
        String userApi = "window.tempApi = {name: '#name#'};";
        serve("api/Js/tempapi", userApi);
        // Plain HTML is not a template, so the stored script stays
        // JsScripts.extensionPolyfillScript even though the request succeeds.
        serve("api/Js/chrome", "<html>maintenance</html>");
        client.fetchTempApiScript(collect(results));
        assertEquals("done", results.poll(10, TimeUnit.SECONDS));
        client.fetchChromeScript(collect(results));
        assertEquals("done", results.poll(10, TimeUnit.SECONDS));
        // A template is taken only when it is one, and kept for the next start.
        assertEquals(userApi, new BaseApplication().getUserScript());
        // A new BaseApplication reads the scripts back from storage, which shows that they are
        // kept for the next start.
        assertEquals(JsScripts.extensionPolyfillScript, new BaseApplication().getCrxScript());

        serve("api/Sniff/white", "[{'host':'v.qq.com','type':'1'},{'host':'iqiyi.com/v_','type':'1'},"
                + "{'host':'youku.com','type':'0'}]");
        client.fetchWhiteList(app, collect(results));
        @SuppressWarnings("unchecked")
        List<WhiteXiuTanBean> sniffSites = (List<WhiteXiuTanBean>) results.poll(10, TimeUnit.SECONDS);
        assertEquals(1, sniffSites.size());
        assertEquals("youku.com", sniffSites.get(0).getHost());
        // The other entries keep injected rules off their pages.
        assertTrue(app.matchesSniffWhite("https://v.qq.com/x/1.html", "v.qq.com/x/1.html"));
        assertTrue(app.matchesSniffWhite("https://www.iqiyi.com/v_19.html", "www.iqiyi.com/v_19.html"));
        assertFalse(app.matchesSniffWhite("https://www.iqiyi.com/a_19.html", "www.iqiyi.com/a_19.html"));
        assertFalse(app.matchesSniffWhite("https://news.com/", "news.com/"));

        // Without the file the request fails, and the whitelist taken over earlier still applies.
        new File(root, "api/Sniff/white").delete();
        client.fetchWhiteList(app, collect(results));
        assertEquals("error", results.poll(10, TimeUnit.SECONDS));
        assertTrue(app.matchesSniffWhite("https://v.qq.com/x/1.html", "v.qq.com/x/1.html"));
    }

    @Test
    public void seriesSearchReadsResultsWithTheServersSelectors() throws Exception {
        // Beyond the movie search fields, partsbody2 and partsbody3 name fallback link selectors.
        serve("api/Param/iqy", "{'mainurl':'" + host + "/so/%s.html','bodys':'.item','title':'.t',"
                + "'type':'.ty','intro':'.in','partsbody':'.eps a','partsbody2':'.play',"
                + "'partsbody3':'.more a','img':'img','source':'.src','doubanpf':'.pf'}");
        // Five items: the fourth has a blank type and the fifth has no links at all, and neither
        // is expected among the results.
        serve("so/lost.html", "<div class='item'><p class='t'>Lost</p><p class='ty'>TV</p><p class='in'>Island</p>"
                + "<img src='//img.cn/lost.jpg'><p class='src'>iqiyi</p>"
                + "<div class='eps'><a href='//v.cn/1'>1</a><a href='https://v.cn/2'>2</a></div></div>"
                + "<div class='item'><p class='t'>Lost Film</p><p class='ty'>Movie</p><p class='in'>-</p>"
                + "<p class='src'>qq</p><a class='play' href='https://v.cn/film'>Play</a></div>"
                + "<div class='item'><p class='t'>Lost Clips</p><p class='ty'>Show</p><p class='in'>-</p>"
                + "<p class='src'>qq</p><div class='more'><a href='//v.cn/c1'>c1</a></div></div>"
                + "<div class='item'><p class='t'>Lost Book</p><p class='ty'> </p>"
                + "<div class='eps'><a href='//v.cn/b'>b</a></div></div>"
                + "<div class='item'><p class='t'>Lost Trailer</p><p class='ty'>TV</p><p class='in'>-</p>"
                + "<p class='src'>qq</p></div>");
        SearchManager manager = new SearchManager();
        // Waits up to 10 seconds for the served configuration to replace the built-in one before
        // searching.
        long end = System.currentTimeMillis() + 10_000;
        while (!manager.getConfig().getMainurl().startsWith(host) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }

        BlockingQueue<ArrayList<MsgBean>> results = new LinkedBlockingQueue<>();
        manager.searchSeries(results::add, "lost");
        ArrayList<MsgBean> found = results.poll(10, TimeUnit.SECONDS);
        // Three of the five items remain, in page order.
        assertEquals(3, found.size());
        MsgBean series = found.get(0);
        assertEquals("Lost", series.getTitle());
        assertEquals("TV", series.getType());
        assertEquals("Island", series.getIntroduction());
        assertEquals("iqiyi", series.getListtag());
        assertEquals("共2个视频", series.getEpisode());
        assertEquals("https://v.cn/1", series.getSeries().get(0).getUrl());
        assertEquals("https://v.cn/2", series.getSeries().get(1).getUrl());
        // The protocol-relative picture address comes back with https: in front.
        assertEquals("https://img.cn/lost.jpg", series.getImgurl());
        // Without episode links the play button, then the further links are taken.
        assertEquals("https://v.cn/film", found.get(1).getSeries().get(0).getUrl());
        assertEquals("https://v.cn/c1", found.get(2).getSeries().get(0).getUrl());
    }
}
