/*
 * Robolectric tests that start the main screen on a page address and check the screens it starts
 * and the data it fetches from one LocalApiServer shared by the whole class. Each test first puts
 * its replies in that server's map and then calls start. The inherited helpers (idle, settle,
 * await, choose, tapTool) let the main loop and the app's thread pool run between steps. Because
 * the server is static, replies put by one test are still there in the tests that follow it.
 */
package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.vellanex.lineght.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import browser.view.PopMenuReside;

/**
 * Screens and jobs that the main screen reaches only through joined parts: casting, the reading shelf, play history and the start-up calls. The product API is a local server at the "lineght.api.base" setting; the instrumented
 * packages give this class a sandbox of its own, where ApiUrls is loaded after the setting is made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norvanex.modulenetrequest", "browser.ui.activities.joinedscreens"})
public class JoinedScreensTest extends MainScreenTest {
    private static final String PAGE = "http://127.0.0.1/a.html";
    private static LocalApiServer api;

    @BeforeClass
    public static void startServer() throws Exception {
        // Paths with no reply answer 404 with an empty body. The consumer does nothing before a
        // reply.
        api = new LocalApiServer(404, path -> {
        });
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the property here keeps this class's port out of any test class that runs after
        // it.
        api.stop();
    }

    @Test
    public void theStartChecksTheHostAndFetchesTheWhiteListAndPageTemplates() throws Exception {
        api.replies.put("/api/Sniff/white", "[{'host':'127.0.0.1/a','type':'1'},{'host':'v.example','type':'0'}]");
        api.replies.put("/api/Js/tempapi", "window.tempApi={};");
        api.replies.put("/api/Js/chrome", "window.chrome={};");
        start(PAGE);
        // The three fetches finish on the pool and on the server's thread, so this polls up to 200
        // times with a 25 ms pause, draining the pool and idling 100 ms on each try.
        await(() -> BrowserSettings.getInstance().getWhiteXiuTanList() != null
                && "window.chrome={};".equals(BaseApplication.getInstance().getCrxScript())
                && "window.tempApi={};".equals(BaseApplication.getInstance().getUserScript()));
        assertEquals("v.example", BrowserSettings.getInstance().getWhiteXiuTanList().get(0).getHost());
        // pages of a white-listed site get no injected rules
        assertTrue(BaseApplication.getInstance().matchesSniffWhite(PAGE, "127.0.0.1/a.html"));
        // A request is recorded even for a path that got a 404, so this only shows that start-up
        // called the path.
        assertNotNull(api.requests.get("/api/Index/service"));
    }

    @Test
    public void castingAVideoShowsItsAddressAndFindsNoDevice() throws Exception {
        start(PAGE);
        // The video is put straight into the sniffer's list, and Gson maps the url and name fields
        // onto the event.
        home.getVideoSniffer().getVideos().add(new Gson().fromJson("{'url':'https://v.example/a.mp4','name':'a.mp4'}",
                UpdateInputEvent.class));
        home.onVideoClick();
        idle(600);
        GridView videos = home.findViewById(R.id.mv_lists);
        // A long press on the first video opens a popup menu. The loop clicks each entry whose
        // text is the cast label; if none matches, nothing is started and nextScreen returns null.
        videos.getOnItemLongClickListener().onItemLongClick(videos, videos.getChildAt(0), 0, 0);
        ListView menu = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (home.getString(R.string.dlan).equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, i);
            }
        }

        Intent cast = nextScreen();
        // The intent must name a screen that the package manager can resolve, not only a class
        // name.
        assertNotNull(home.getPackageManager().resolveActivity(cast, 0));
        Activity screen = open(cast);
        assertFalse(texts(screen.getWindow().getDecorView(), "https://v.example/a.mp4").isEmpty());
        assertFalse(texts(screen.getWindow().getDecorView(), home.getString(R.string.dlna_no_device)).isEmpty());
    }

    @Test
    public void readingModePutsThePageOnTheShelf() throws Exception {
        start(PAGE);
        openDrawer();
        PopMenuReside tools = home.findViewById(R.id.pr_menu);
        // Tools are found by their adapter item id, and each tap idles 400 ms.
        tapTool(tools, 5001);
        tapTool(tools, 7);
        choose(ShadowDialog.getLatestDialog(), home.getString(R.string.read_mode));
        // read again: the shelf keeps one copy
        tapTool(tools, 7);
        choose(ShadowDialog.getLatestDialog(), home.getString(R.string.read_mode));
        tapTool(tools, 5001);
        tapTool(tools, 18);

        Activity shelf = open(nextScreen());
        settle();
        GridView books = shelf.findViewById(R.id.BookmarksList);
        assertEquals(1, books.getAdapter().getCount());
        books.performItemClick(null, 0, 0);
        // Tapping the book starts a screen whose "query" extra is the stored page address.
        assertEquals(PAGE, shadowOf(shelf).getNextStartedActivity().getStringExtra("query"));
    }

    @Test
    public void aPlayedVideoIsListedInThePlayHistoryOfTheDrawer() throws Exception {
        start(PAGE);
        home.playVideo(home, "http://127.0.0.1/clip.mp4", "Clip");
        // The player screen is built so that its start runs, and settle lets the pool finish
        // writing the history before the drawer reads it.
        open(nextScreen());
        settle();
        openDrawer();
        home.findViewById(R.id.tv_history_more).performClick();
        idle(0);
        choose(ShadowDialog.getLatestDialog(), home.getString(R.string.userb_play_history));

        Activity history = open(nextScreen());
        settle();
        ExpandableListView list = history.findViewById(R.id.BookmarksList);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertFalse(texts(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), "Clip").isEmpty());
    }

    // ---- helpers

    /** Starts the screen the intent names, as Android would. */
    private Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component name, so an intent without a component fails
        // here. setup runs create, start and resume.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Kept in screens so that tearDown destroys it.
        screens.add(screen);
        return screen.get();
    }

    /** The next screen started, past the first-run guide. */
    private Intent nextScreen() {
        // Each call takes one intent off the queue of started activities. A first start also
        // queues the guide, which is skipped.
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        return next;
    }

    private void openDrawer() {
        // Idles 400 ms of posted work, then settles the pool, before the drawer's views are read.
        home.findViewById(R.id.ib_menu).performClick();
        idle(400);
        settle();
    }
}
