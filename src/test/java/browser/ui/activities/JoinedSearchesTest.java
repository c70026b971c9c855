package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.vellanex.lineght.R;

import org.greenrobot.eventbus.EventBus;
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
 * Searches and plays the main screen reaches through the joins of issue 13 (items 9 and 13): a
 * page's video through a parse site of the stored list, and a picture on the device searched by
 * image. The product API is a local server; the instrumented packages give this class a sandbox of
 * its own, where ApiUrls is loaded after the setting is made.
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

    @Test
    public void thePageToolsPlayThePageThroughAParseSite() throws Exception {
        api.replies.put("/api/Settle/index", "{'code':'ok','configUrl':'" + api.host + "/parse.txt'}");
        api.replies.put("/parse.txt", "[\"http:\\/\\/127.0.0.1\\/jx\\/?url=\"]");
        start(PAGE);
        await(() -> !BrowserSettings.getInstance().getJiexiList().isEmpty());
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
}
