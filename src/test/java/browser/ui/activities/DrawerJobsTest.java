/*
 * Drives the main screen's page-tools drawer through its visible controls. Each check looks at
 * what a tile or tool does to the loaded page, the settings store, the ad-block whitelist, the
 * download records or the activities started. Each tile test first turns the resident menu mode
 * off and loads one local page. It then taps tiles through tapTile, which reopens the panel with
 * the menu button on every call and, for ids of 10 and above, first switches from the main grid to
 * the box grid. The find-in-page test replaces the web view's shadow with FindingWebView, which
 * records the query, each step and the result listener the screen registers.
 */
package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.dao.AdWhiteDao;
import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.sniffresult.MenuItemBean;
import com.norvanex.moduleuser.ui.view.flowingdrawer.FlowingDrawer;
import com.norvanex.modulewebbase.core.CoreType;
import com.vellanex.lineght.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import browser.utils.ResideSimpleUtil;
import browser.view.PopMenuReside;
import custom.WebJsBridge;
import custom.YjWebView;

/**
 * The page-tools drawer of the main screen, opened by the bottom bar's menu button on a loaded
 * page: the tile panel (ResideSimpleUtil) and the classic side drawer (ResideOldUtil).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest extends MainScreenTest {
    /**
     * Every tile test loads this address; the whitelist test checks for its host, and the PDF test
     * looks up the saved download record by it.
     */
    private static final String PAGE = "http://127.0.0.1/a.html";

    @Test
    public void screenItemsOpenTheirScreens() throws Exception {
        startWithTilePanel();
        // Paired by index with tiles below: tapping the tile with id tiles[i] must start the
        // activity named by screens[i].
        String[] screens = {"com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity",
                DownloadedActivity.class.getName(), "com.norvanex.moduleuser.ui.activitys.SupportJSActivity",
                "com.norvanex.moduleuser.ui.activitys.ReadShelfActivity"};
        int[] tiles = {0, 1, 8, 29};
        for (int i = 0; i < tiles.length; i++) {
            tapTile(tiles[i]);
            Intent next = nextStarted();
            assertEquals(screens[i], next.getComponent().getClassName());
            // Builds each started screen from its own intent and runs it up and down its
            // lifecycle, so the test fails if the class cannot be loaded or its setup throws.
            Robolectric.buildActivity(Class.forName(screens[i]).asSubclass(Activity.class), next).setup()
                    .pause().stop().destroy();
        }
        // the sniff tile shows the media found on the page
        tapTile(10);
        // The result list is looked up in the main screen's own view tree, not in the panel
        // dialog.
        assertNotNull(home.findViewById(R.id.newItemListView));
    }

    @Test
    public void pageItemsWorkOnTheLoadedPage() {
        startWithTilePanel();
        // The shadow records reload calls and the last evaluated script with its callback, so each
        // assertion reads what the last tile asked the engine to do.
        ShadowWebView engine = Shadows.shadowOf(engine());
        tapTile(2);
        assertEquals(1, engine.getReloadInvocations());
        tapTile(12);
        assertTrue(engine.getLastEvaluatedJavascript().contains("goog-te"));
        tapTile(11);
        assertTrue(engine.getLastEvaluatedJavascript().contains("zIndex"));
        tapTile(17);
        assertEquals("document.documentElement.outerHTML", engine.getLastEvaluatedJavascript());
        // The callback gets a JSON-quoted string, the form evaluateJavascript hands back; the
        // dialog is expected to show the markup without the quotes.
        engine.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html>source</html>\"");
        idle(0);
        assertFalse(texts(ShadowDialog.getLatestDialog(), "<html>source</html>").isEmpty());
    }

    @Test
    public void nightDesktopAndSiteUserAgentTiles() {
        startWithTilePanel();
        tapTile(4);
        // Waits out the delayed night-mode work before checking both the app flag and the injected
        // style.
        idle(500);
        assertTrue(BaseApplication.getInstance().isNightMode());
        assertTrue(Shadows.shadowOf(engine()).getLastEvaluatedJavascript().contains("yjbrowser_night_mode_style"));

        tapTile(7);
        // After the desktop tile, ua_s holds "1" and the engine's user agent is a desktop one.
        assertEquals("1", SettingsStore.getString("ua_s", "0"));
        assertTrue(engine().getSettings().getUserAgentString().contains("Windows NT"));
        // the next show offers to switch both off again
        home.findViewById(R.id.ib_menu).performClick();
        settle();
        assertFalse(texts(panel(), home.getString(R.string.closeYeJian)).isEmpty());
        assertFalse(texts(panel(), home.getString(R.string.close_pc)).isEmpty());

        // a user agent of its own for this site, kept for its next page
        tapTile(24);
        // The site user-agent tile opens a dialog with a text field; confirming applies the typed
        // agent to the engine at once.
        Dialog input = ShadowDialog.getLatestDialog();
        find(input.getWindow().getDecorView(), EditText.class).setText("SiteAgent/1");
        click(input, home.getString(R.string.sure));
        assertEquals("SiteAgent/1", engine().getSettings().getUserAgentString());
        // Turns the global desktop flag off and posts a core change so the engine's settings are
        // rebuilt; the site's own agent must still be in force afterwards.
        SettingsStore.putString("ua_s", "0");
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, ""));
        idle(0);
        assertEquals("SiteAgent/1", engine().getSettings().getUserAgentString());
    }

    @Test
    public void whitelistTileAddsAndRemovesTheSite() throws Exception {
        startWithTilePanel();
        // Ad blocking must be on for the whitelist tile to act; tile 13 then asks whether to
        // whitelist the page's host.
        assertTrue(AdBlocker.getInstance().isAdBlockEnabled());
        tapTile(13);
        click(ShadowDialog.getLatestDialog(), home.getString(R.string.sure));
        // drainPool lets the queued background work finish before the in-memory blocker and the
        // stored list are both checked.
        drainPool();
        assertTrue(AdBlocker.getInstance().isWhitelisted("127.0.0.1"));
        assertTrue(new AdWhiteDao(home).getAllUrls().contains("127.0.0.1"));

        // A second tap on a host already whitelisted shows the removal prompt instead, and
        // confirming it empties the stored list.
        tapTile(13);
        assertFalse(texts(ShadowDialog.getLatestDialog(), home.getString(R.string.you_sure_white2)).isEmpty());
        click(ShadowDialog.getLatestDialog(), home.getString(R.string.sure));
        drainPool();
        assertFalse(AdBlocker.getInstance().isWhitelisted("127.0.0.1"));
        assertTrue(new AdWhiteDao(home).getAllUrls().isEmpty());
    }

    @Test
    public void pdfTileSavesThePageOnTheSystemCore() {
        startWithTilePanel();
        tapTile(15);
        // printing needs the system core: the page opens there again
        assertEquals(CoreType.SYSWEBVIEW.getState(), home.getCurrentWebView().getCoreTag());
        // Entry 0 of the options list is the one that saves the page; clicking it writes a .pdf
        // file and records it under the page address.
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 0, 0);
        DownloadV2Bean saved = new DownloadDao(home).getDownloadByUrl(PAGE);
        assertNotNull(saved);
        assertTrue(saved.getName().endsWith(".pdf"));
        assertTrue(new File(saved.getPath(), saved.getName()).exists());
    }

    // ---- the classic side drawer (the default menu mode)

    @Test
    @Config(shadows = FindingWebView.class)
    public void findInPageSearchesTheEngineAndShowsTheCount() {
        // an earlier main screen, whose back key looked for an open find bar
        start(PAGE);
        home.onBackPressed();
        controller.pause().stop().destroy();
        start(PAGE);
        openDrawer();
        PopMenuReside tools = home.findViewById(R.id.pr_menu);
        // Tool 5001 turns the drawer to its second page, where tool 13 opens the find bar and
        // closes the drawer.
        tapTool(tools, 5001);
        tapTool(tools, 13);
        assertFalse(home.<FlowingDrawer>findViewById(R.id.drawerlayout).isMenuOpen());

        FindingWebView engine = Shadow.extract(engine());
        // Typing into the find field must reach findAllAsync straight away, which the shadow keeps
        // as query.
        home.<TextView>findViewById(R.id.find_value).setText("word");
        assertEquals("word", engine.query);
        // Reports match index 0 of 3; the counter shows 1/3 because the active index is zero-based
        // and is shown plus one.
        engine.listener.onFindResultReceived(0, 3, true);
        assertEquals("1/3", home.<TextView>findViewById(R.id.tv_num).getText().toString());
        home.findViewById(R.id.find_next).performClick();
        home.findViewById(R.id.find_previous).performClick();
        // Next passes forward=true and previous passes false, recorded in that order.
        assertEquals(Arrays.asList(true, false), engine.steps);
        home.findViewById(R.id.find_close).performClick();
        // Closing removes the find bar from the view tree, so its field can no longer be found.
        assertNull(home.findViewById(R.id.find_value));
    }

    // ---- helpers

    private void startWithTilePanel() {
        // RESIDEMODE false selects the tile panel rather than the side drawer.
        SettingsStore.putBoolean("RESIDEMODE", false);
        start(PAGE);
        // Consumes the screen started with the first launch, so later nextStarted calls see only
        // the screens the tiles open.
        nextStarted();
    }

    /** Opens the tile panel with the menu button and taps a tile; the box tiles lie behind tile 9. */
    private void tapTile(int id) {
        // The panel is opened afresh for every tile, because a tile's action closes it.
        home.findViewById(R.id.ib_menu).performClick();
        settle();
        View panel = panel();
        // For example, tapTile(12): box is true, so if rv_menu_box is hidden, tile 9 of the main
        // grid is clicked to show it. A main-grid tile with the box showing clicks tile 23 of the
        // box to go back.
        boolean box = id >= 10;
        if (panel.findViewById(box ? R.id.rv_menu_box : R.id.rv_menu).getVisibility() != View.VISIBLE) {
            clickTile(panel.findViewById(box ? R.id.rv_menu : R.id.rv_menu_box), box ? 9 : 23);
            settle();
        }
        clickTile(panel.findViewById(box ? R.id.rv_menu_box : R.id.rv_menu), id);
        // Waits out the panel's close and the tile's delayed action before running what they
        // posted.
        idle(700);
        settle();
    }

    private static void clickTile(RecyclerView grid, int id) {
        // Tiles are matched by their MenuItemBean id rather than by position; only holders already
        // laid out can be clicked, so a tile off screen would fail here.
        List<?> tiles = ((ResideSimpleUtil.SimpleAdapter) grid.getAdapter()).getLists();
        for (int i = 0; i < tiles.size(); i++) {
            if (((MenuItemBean) tiles.get(i)).getId() == id) {
                grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.v_root).performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + id);
    }

    private static View panel() {
        // Takes the first shown dialog that holds rv_menu, so confirmation dialogs opened by tiles
        // are skipped; it fails if the panel is not showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.rv_menu) != null) {
                return dialog.getWindow().getDecorView();
            }
        }
        throw new AssertionError("no drawer");
    }

    private void openDrawer() {
        home.findViewById(R.id.ib_menu).performClick();
        idle(400);
        settle();
        // The classic drawer must be open before any tool is tapped.
        assertTrue(home.<FlowingDrawer>findViewById(R.id.drawerlayout).isMenuOpen());
    }

    /** The page engine's find API, as the tests see it. */
    @Implements(WebView.class)
    public static class FindingWebView extends ShadowWebView {
        /**
         * Filled by the screen's calls: the last search text, the direction of each findNext in
         * order, and the listener that receives match counts.
         */
        String query;
        final List<Boolean> steps = new ArrayList<>();
        WebView.FindListener listener;

        @Implementation
        protected void findAllAsync(String find) {
            query = find;
        }

        @Implementation
        protected void findNext(boolean forward) {
            steps.add(forward);
        }

        @Implementation
        protected void setFindListener(WebView.FindListener findListener) {
            listener = findListener;
        }
    }

    private static void click(Dialog dialog, String text) {
        ArrayList<View> buttons = texts(dialog, text);
        // When several views carry the same text, the last one found is clicked.
        buttons.get(buttons.size() - 1).performClick();
        settle();
    }
}
