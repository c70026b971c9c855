package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.vellanex.lineght.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import browser.view.PopMenuReside;

/**
 * Searches and plays the main screen reaches only through joined parts: a page's video through a
 * parse site of the stored list, and a picture on the device searched by image; and a source the
 * product API serves, turned on in the subscriptions list, searched in the aggregated search. The
 * product API is a local server; the instrumented
 * packages give this class a sandbox of its own, where ApiUrls is loaded after the setting is made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norvanex.modulenetrequest", "browser.ui.activities.joinedsearches"})
public class JoinedSearchesTest extends MainScreenTest {
    private static final String PAGE = "http://127.0.0.1/film.html";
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

    private void startWithOneParseSite() throws Exception {
        api.replies.put("/api/Settle/index", "{'code':'ok','configUrl':'" + api.host + "/parse.txt'}");
        api.replies.put("/parse.txt", "[\"http:\\/\\/127.0.0.1\\/jx\\/?url=\"]");
        start(PAGE);
        await(() -> !BrowserSettings.getInstance().getJiexiList().isEmpty());
    }

    @Test
    public void thePageToolsPlayThePageThroughAParseSite() throws Exception {
        startWithOneParseSite();
        home.findViewById(R.id.ib_menu).performClick();
        idle(400);
        PopMenuReside tools = home.findViewById(R.id.pr_menu);
        tapTool(tools, 5001);
        tapTool(tools, 7);
        choose(ShadowDialog.getLatestDialog(), home.getString(R.string.parse_video));
        choose(ShadowDialog.getLatestDialog(), "http://127.0.0.1/jx/?url=");

        WebView parsePage = ((HomeActivity) home).parsePage;
        ShadowWebView parser = shadowOf(parsePage);
        assertEquals("http://127.0.0.1/jx/?url=" + PAGE, parser.getLastLoadedUrl());
        // the parse site asks for the video: it plays in the app's player
        parser.getWebViewClient().shouldInterceptRequest(parsePage, request("http://127.0.0.1/v/film.mp4", false));
        idle(0);
        assertEquals("http://127.0.0.1/v/film.mp4", nextStarted().getStringExtra("url"));
    }

    @Test
    public void aParseSitePlayerPageHandsThePlayerTheVideoAddressItCarries() throws Exception {
        startWithOneParseSite();
        ((HomeActivity) home).parseVideo();
        idle(0);
        choose(ShadowDialog.getLatestDialog(), "http://127.0.0.1/jx/?url=");

        // the parse site's player page carries the video's address, encoded, in its query
        WebView parsePage = ((HomeActivity) home).parsePage;
        // the parse site sends the page on to its player's site, whose address and host the
        // page's blocking then goes by
        shadowOf(parsePage).getWebViewClient().onPageStarted(parsePage, "http://player.example/jx/", null);
        assertEquals("http://player.example/jx/", parsePage.getUrl());
        assertEquals("player.example", ((SysWebView) parsePage).getHost());
        shadowOf(parsePage).getWebViewClient().shouldInterceptRequest(parsePage,
                request("http://127.0.0.1/jx/play.php?url=http%3A%2F%2F127.0.0.1%2Fv%2Ffilm.mp4", false));
        idle(0);
        assertEquals("http://127.0.0.1/v/film.mp4", nextStarted().getStringExtra("url"));
    }

    @Test
    public void aPictureOnTheDeviceIsSearchedByImageFromItsLongPress() throws Exception {
        // uploadFile reads the path after "file:///", which the device takes from its root
        File picture = new File("target/joined-searches/cat.png");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), "cat picture".getBytes(StandardCharsets.UTF_8));
        api.replies.put("/api/Upload/image", "{'code':1,'fileurl':'http://127.0.0.1/up/cat.png'}");
        start(PAGE);
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, ""));
        idle(0);

        WebView engine = engine();
        shadowOf(engine).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "file:///target/joined-searches/cat.png"));
        assertTrue(shadowOf(engine).getOnLongClickListener().onLongClick(engine));
        idle(200);
        choose(ShadowDialog.getLatestDialog(), home.getString(R.string.search_by_image));
        await(() -> home.getTabsManager().size() == 2);

        assertTrue(api.requests.get("/api/Upload/image").contains("cat picture"));
        assertEquals("https://st.so.com/stu?imgurl=http://127.0.0.1/up/cat.png", home.getTabsManager().getTab(1).getUrl());
    }

    @Test
    public void aServedSourceTurnedOnInTheSubscriptionsGivesResultsInTheAggregatedSearch() throws Exception {
        // a served source as So/search lists it: its link template and its selectors
        api.replies.put("/api/So/search", "[{\"id\":1,\"title\":\"Site search\",\"introduction\":\"\",\"after\":\"\",\"time\":0,"
                + "\"url\":\"URL${'ct':'" + api.host + "/m/search?wd=%s&page=%page','mo':'GET','data':'','ua':'','icon':'',"
                + "'start':1,'origin':''}\",\"content\":\"JSOUP${'item':'.item','title':'class.title.0.text',"
                + "'url':'class.title.0.href','intro':'text','head':'','img':''}\"}]");
        api.replies.put("/m/search", "<div class='item'><a class='title' href='http://127.0.0.1/kite.html'>Kite shop</a></div>");
        start(PAGE);
        // one subscription added from a page, so the list of sources the aggregated search keeps is not empty
        ((HomeActivity) home).addSubscription(new JSONObject("{'title':'Saved search','url':{'ct':'http://127.0.0.1/s?q=%s'}}"), "");
        aggregatedSearch("kite");
        await(() -> api.requests.containsKey("/api/So/search"));
        settle(100);
        assertFalse(api.requests.containsKey("/m/search"));
        assertFalse(resultShown("Kite shop"));

        // the search view's subscriptions entry lists the saved one and the served one, off; a tap turns it on
        tab().getCurrentView().findViewById(R.id.tv_dingyue).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && !texts(ShadowDialog.getLatestDialog(), "Site search").isEmpty());
        assertFalse(texts(ShadowDialog.getLatestDialog(), "Saved search").isEmpty());
        choose(ShadowDialog.getLatestDialog(), "Site search");
        aggregatedSearch("kite");
        await(() -> resultShown("Kite shop"));
        assertEquals("wd=kite&page=1", api.requests.get("/m/search"));
        tab().getCurrentView().findViewById(R.id.tv_dingyue).performClick();
        await(() -> !texts(ShadowDialog.getLatestDialog(), home.getString(R.string.subscription_on, "Site search")).isEmpty());
    }

    private void aggregatedSearch(String words) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, "yjsearch://go?q=" + words));
        idle(500);
    }

    /** Whether a row of the aggregated search in the tab shows text. */
    private boolean resultShown(String text) {
        ListView rows = find(tab().getCurrentView(), ListView.class);
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            if (!texts(rows.getAdapter().getView(i, null, rows), text).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
