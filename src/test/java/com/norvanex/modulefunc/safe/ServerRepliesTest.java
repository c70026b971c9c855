/*
 * Serves canned replies from a local HTTP server and checks what the site-safety checker, the
 * movie searcher, the forum screen and the VIP screen make of them. The server records each
 * request body by path in posted, and answers from replies, which tests fill before they trigger a
 * request. Each test builds its component only after setting its replies, then waits for the
 * asynchronous result. The await helper polls a condition and runs the main looper, and form()
 * reads back a field the component posted. Replies are cleared after each test; posted is kept,
 * with each new request to a path replacing the earlier body.
 */
package com.norvanex.modulefunc.safe;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.luntan.DuoLaActivity;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulecommon.activitys.VipActivity;
import com.norvanex.modulecommon.beans.ComentBean;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.beans.MsgBean;
import com.norvanex.modulemovie.search.MovieSearcher;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import cn.vellanex.MainActivity;
import okhttp3.HttpUrl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Replies of the product server and of the sites it names, served on 127.0.0.1 at the address of
 * the "lineght.api.base" setting. ApiUrls reads the setting once, when first loaded; instrumenting
 * other packages than other classes do gives this class a sandbox of its own, where ApiUrls is
 * loaded after the setting is made. The server answers GET and POST (checks post signed forms)
 * and keeps the last form posted to each path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norvanex.modulenetrequest", "com.norvanex.modulefunc.safe"})
public class ServerRepliesTest {
    private static final String BASE = "lineght.api.base";
    // Keyed by path, or by path plus "?" and query when one reply must match a single query only;
    // read from the server's own threads, hence concurrent.
    private static final Map<String, String> replies = new ConcurrentHashMap<>();
    // Holds the raw body of the latest request to each path, an empty string for a GET.
    private static final Map<String, String> posted = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String host;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            posted.put(uri.getPath(), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A reply keyed by path and query wins over one keyed by path alone; for
            // "/api/Luntan/posts?topic=7" the first key matches. Without a query the key ends in
            // "?null" and the path alone is used.
            String reply = replies.getOrDefault(uri.getPath() + "?" + uri.getQuery(), replies.get(uri.getPath()));
            byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            // No reply gives a 404 with no body; a length of -1 tells the server that no body
            // follows.
            exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // Must be set before any code in this sandbox loads ApiUrls, which reads it only once.
        System.setProperty(BASE, host + "/api");
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so that test classes run later in the same JVM do not pick up this server's
        // address.
        System.clearProperty(BASE);
        server.stop(0);
    }

    @After
    public void tearDown() {
        replies.clear();
        // Drops sticky events such as the LOGIN event of the VIP test, so they cannot reach a
        // later test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    // Polls every 10 ms for up to 10 seconds and idles the main looper each time, so that results
    // posted back to the main thread get delivered; on timeout the final assert fails the test.
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String form(String path, String field) {
        // Puts the form-encoded body in the query of a throwaway URL so that HttpUrl splits and
        // percent-decodes the fields.
        return HttpUrl.get("http://form/?" + posted.get(path)).queryParameter(field);
    }

    /** A checker once it has taken over the server's configuration. */
    private SiteSafetyChecker checker(String config) throws InterruptedException {
        // Set before construction because the checker requests this configuration as it is built.
        replies.put("/api/Param/safe", config);
        SiteSafetyChecker checker = new SiteSafetyChecker(app);
        // Its built-in configuration names outside sites: wait for the local one.
        await(() -> String.valueOf(checker.getAppBean().getJkicon()).startsWith(host));
        return checker;
    }

    /** The card a lookup hands over for the site; null for none. */
    private static ComentBean ask(BiConsumer<String, SiteSafetyChecker.ResultCallback> lookup, String site)
            throws InterruptedException {
        // A queue refuses null, so each card is wrapped in an Optional: an empty Optional means
        // the lookup answered with no card, and a null from poll means it never answered.
        BlockingQueue<Optional<ComentBean>> cards = new LinkedBlockingQueue<>();
        lookup.accept(site, card -> cards.add(Optional.ofNullable(card)));
        Optional<ComentBean> card = cards.poll(10, TimeUnit.SECONDS);
        assertNotNull(card);
        return card.orElse(null);
    }

    @Test
    public void icpRecordIsScrapedWithTheSelectorsTheServerConfigures() throws Exception {
        // With jiekou 0 the checker loads jk1url with the site in place of %s and reads the fields
        // with the jk1 selectors; the content lists them as Type, Owner, Licence, Site.
        SiteSafetyChecker checker = checker("{'jiekou':'0','jk1url':'" + host + "/icp/%s.html','jk1_danwei':'.owner',"
                + "'jk1_xz':'.kind','jk1_bah':'.lic','jk1_mc':'.site','jkicon':'" + host + "/icp.png'}");
        replies.put("/icp/news.cn.html", "<span class='owner'>News Ltd</span><span class='kind'>Company</span>"
                + "<span class='lic'>ICP 123</span><span class='site'>News</span>");
        // A page matching none of the selectors still gives a card, whose content is the lanyan_5
        // text.
        replies.put("/icp/blog.cn.html", "<p>nothing here</p>");

        ComentBean record = ask(checker::queryIcpRecord, "news.cn");
        assertEquals(app.getString(R.string.lanyan_4), record.getName());
        assertEquals("Type: Company\nOwner: News Ltd\nLicence: ICP 123\nSite: News", record.getContent());
        assertEquals(host + "/icp.png", record.getAvatars());
        assertEquals(app.getString(R.string.lanyan_5), ask(checker::queryIcpRecord, "blog.cn").getContent());
    }

    @Test
    public void signedLookupsPostTheHostAndReadTheReplies() throws Exception {
        // With jiekou 1 the record is instead posted to jk2url, and safe_gjtag names the JSON
        // field that holds the safe-browsing text.
        SiteSafetyChecker checker = checker("{'jiekou':'1','jk2url':'" + host + "/beian','safe_wx':'" + host + "/wx',"
                + "'safe_gj':'" + host + "/gj','safe_gjtag':'msg','weixin':'wx.png','jkicon':'" + host + "'}");
        replies.put("/beian", "{'StateCode':1,'Result':{'CompanyName':'News Ltd','CompanyType':'Company',"
                + "'SiteLicense':'ICP 123','SiteName':'News'}}");
        replies.put("/wx", "{'Result':'Blocked on WeChat'}");
        replies.put("/gj", "{'msg':'No threats'}");

        assertEquals("Type: Company\nOwner: News Ltd\nLicence: ICP 123\nSite: News",
                ask(checker::queryIcpRecord, "news.cn").getContent());
        assertEquals("news.cn", form("/beian", "host"));
        // The sign is md5 of the host, then the fixed salt, then the lowercase md5 of the host,
        // lowercased.
        assertEquals(Md5Utils.md5("news.cn" + "YOUR_SIGN_SALT" + Md5Utils.md5("news.cn").toLowerCase()).toLowerCase(),
                form("/beian", "sign"));
        ComentBean weixin = ask(checker::checkWeixinSafety, "news.cn");
        assertEquals("Blocked on WeChat", weixin.getContent());
        assertEquals("wx.png", weixin.getAvatars());
        assertEquals("No threats", ask(checker::checkSafeBrowsing, "news.cn").getContent());

        // Failed lookups give no card.
        replies.put("/gj", "{'msg':'error: quota used up'}");
        // A StateCode of 0 marks a failed record lookup, and a message starting with "error" a
        // failed safe-browsing lookup.
        replies.put("/beian", replies.get("/beian").replace("'StateCode':1", "'StateCode':0"));
        assertNull(ask(checker::checkSafeBrowsing, "news.cn"));
        assertNull(ask(checker::queryIcpRecord, "news.cn"));
    }

    @Test
    public void movieSearchSkipsScriptLinksAndPrefersLazyPictures() throws Exception {
        // The movie searcher takes its page address and selectors from this reply, in the same
        // format as the series search uses.
        replies.put("/api/Param/iqy", "{'mainurl':'" + host + "/so/%s.html','bodys':'.item','title':'.t','type':'.ty',"
                + "'intro':'.in','partsbody':'.eps a','img':'img','source':'.src'}");
        // The episode list holds a javascript: link that must be skipped; the picture has both
        // data-src and src, and data-src is expected to win.
        replies.put("/so/lost.html", "<div class='item'><p class='t'>Lost</p><p class='ty'>TV</p><p class='in'>-</p>"
                + "<img data-src='//img.cn/lazy.jpg' src='blank.gif'><p class='src'>qq</p><div class='eps'>"
                + "<a href='//v.cn/1'>1</a><a href='javascript:void(0)'>VIP</a><a href='https://v.cn/2'>2</a></div></div>");
        MovieSearcher searcher = new MovieSearcher();
        // The searcher starts with a built-in configuration, so the search waits until the local
        // one has replaced it.
        await(() -> searcher.getSiteConfig().getMainurl().startsWith(host));

        BlockingQueue<ArrayList<? extends MsgBean>> results = new LinkedBlockingQueue<>();
        searcher.searchMovies(results::add, "lost");
        MsgBean found = results.poll(10, TimeUnit.SECONDS).get(0);
        assertEquals("Lost", found.getTitle());
        assertEquals("共2个视频", found.getEpisode());
        assertEquals("https://v.cn/1", found.getSeries().get(0).getUrl());
        assertEquals("https://v.cn/2", found.getSeries().get(1).getUrl());
        // Protocol-relative addresses such as "//img.cn/lazy.jpg" come back with https: in front.
        assertEquals("https://img.cn/lazy.jpg", found.getImgurl());
    }

    @Test
    public void forumLinkOpensTheForumWithItsTopicsAndTheFirstTopicsPosts() throws Exception {
        // Saved before the activities start, because the forum posts this cookie with its login
        // request.
        SharedPrefs.saveLoginCookie("c-1");
        // Topic 7 is first, so its posts are fetched through the reply keyed by query below.
        replies.put("/api/Luntan/login", "{'data':{'ad':[],'topic':[{'id':7,'name':'News'},{'id':8,'name':'Fun'}]}}");
        replies.put("/api/Luntan/posts?topic=7", "{'data':{'posts':[{'msg':'first','user':{'username':'ann'}},"
                + "{'msg':'second','user':{'username':'bob'}}]}}");
        // MainActivity is set up first so the TOURL event posted next has a screen to act on and
        // start the forum.
        Robolectric.buildActivity(MainActivity.class).setup();
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, "yjdl://post/42"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DuoLaActivity.class.getName(), intent.getComponent().getClassName());

        DuoLaActivity forum = Robolectric.buildActivity(DuoLaActivity.class, intent).setup().get();
        ListView posts = forum.findViewById(com.norvanex.luntan.R.id.lv_post);
        // The posts arrive asynchronously; the topic list is filled from the same login reply, so
        // it is checked only after they are in.
        await(() -> posts.getAdapter().getCount() == 2);
        assertEquals(2, forum.<RecyclerView>findViewById(com.norvanex.luntan.R.id.rv_topic).getAdapter().getItemCount());
        assertEquals("c-1", form("/api/Luntan/login", "cookie"));
        // The link that opened the forum is sent to the server as the info field of the login
        // form.
        assertEquals("yjdl://post/42", form("/api/Luntan/login", "info"));
    }

    @Test
    public void vipCentreSendsLoggedOutUsersToLogInAndShowsMembersTheirTools() throws Exception {
        // An empty cookie counts as logged out: the VIP screen finishes at once and leaves a
        // sticky LOGIN event.
        SharedPrefs.saveLoginCookie("");
        assertTrue(Robolectric.buildActivity(VipActivity.class).setup().get().isFinishing());
        assertEquals(HomeActivityEvent.Type.LOGIN, EventBus.getDefault().getStickyEvent(HomeActivityEvent.class).getType());

        SharedPrefs.saveLoginCookie("{'mkey':'k-1'}");
        // The VIP status is requested with the mkey value from the stored cookie, and a validity
        // of 1 shows the member tools and hides the buy button.
        replies.put("/api/User/vip", "{'validity':1,'overdue':'8023','cookie':'{\"mkey\":\"k-1\"}'}");
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        TextView status = vip.findViewById(com.norvanex.modulecommon.R.id.tv_vip_status);
        await(() -> status.getText().toString().equals(vip.getString(com.norvanex.modulecommon.R.string.vip_valid)));
        assertEquals("k-1", form("/api/User/vip", "cookie"));
        assertEquals(View.VISIBLE, vip.findViewById(com.norvanex.modulecommon.R.id.ll_vip_features).getVisibility());
        assertEquals(View.GONE, vip.findViewById(com.norvanex.modulecommon.R.id.tv_vip_buy).getVisibility());
        assertFalse(vip.isFinishing());
    }
}
