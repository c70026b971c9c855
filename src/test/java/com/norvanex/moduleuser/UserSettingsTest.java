/*
 * Drives the user-module setting screens under Robolectric, starting from the main screen that the
 * inherited helpers open. Most tests reach a screen the way a user would (the drawer, the bottom
 * bar, a long press or the avatar), then act on its lists and dialogs. Each test checks both the
 * views and the stored state behind them: the rule and whitelist tables, the AdBlocker singleton,
 * the settings stores and shared preferences. The ad-block tests share adPage, which opens the hub
 * and can tap one row to swap in a page. Screens built directly from an intent join the inherited
 * screens list.
 */
package com.norvanex.moduleuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.config.ui.HomeStyle;
import com.example.moduledatabase.dao.AdWhiteDao;
import com.example.moduledatabase.dao.BookmarkDao;
import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.dao.LauncherIconPosDao;
import com.example.moduledatabase.database.SearchHistoryStore;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.settings.enums.BottomStyle;
import com.example.moduledatabase.sql.model.AdBlockBean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.user.UserUtil;
import com.norvanex.modulebase.beans.AdRuleBeans;
import com.norvanex.modulebase.sniff.model.BaseMedia;
import com.norvanex.modulebase.sniff.model.SniffedMedia;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.LineBottom;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.sniffresult.SniffResultDialog;
import com.norvanex.modulefunc.store.AdBlockDao;
import com.norvanex.modulefunc.store.AdBlockHistoryDao;
import com.norvanex.moduleuser.beans.SettleActivityBean;
import com.norvanex.moduleuser.ui.activitys.DragActivity;
import com.norvanex.moduleuser.ui.activitys.LoginActivity;
import com.norvanex.moduleuser.ui.activitys.ReadShelfActivity;
import com.norvanex.moduleuser.ui.activitys.SearchActivity;
import com.norvanex.moduleuser.ui.activitys.SettingsActivity;
import com.norvanex.moduleuser.ui.fragment.AdDingyueFragment;
import com.norvanex.moduleuser.ui.fragment.AdHistoryFragment;
import com.norvanex.moduleuser.ui.fragment.AdSingleRuleAddFragment;
import com.norvanex.moduleuser.ui.fragment.AdWhiteFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import browser.ui.activities.MainScreenTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's setting screens reached from the main screen: the ad-block screens, the search
 * screen, the home-icon editor, the look dialog, the reading shelf and the account screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest extends MainScreenTest {

    /** BookmarkDao keeps the database of the first test that used it: its rows are removed. */
    @After
    public void clearBookmarks() {
        // Each row is deleted by its id, so the next test's home grid starts with only the
        // bookmarks that test inserts.
        for (LauncherIconBean icon : BookmarkDao.getAll()) {
            BookmarkDao.deleteById(icon.getId());
        }
    }

    /**
     * SHOWGUIDE is stored as false before the inherited start(null), so every test that begins
     * here starts the main screen with that setting off.
     */
    private void startHome() {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        start(null);
    }

    /** Opens the drawer with the menu button of the bottom bar. */
    private void openDrawer() {
        // One second of looper time passes after the click; the pool is then drained, and the last
        // idle(0) runs whatever the pooled work posted back to the main thread.
        home.findViewById(R.id.ib_menu).performClick();
        idle(1000);
        // the drawer fills its grids on the app's thread pool
        try {
            drainPool();
        } catch (Exception e) {
            // drainPool's checked exceptions are rethrown as AssertionError, so callers need no
            // throws clause and a failure fails the test.
            throw new AssertionError(e);
        }
        idle(0);
    }

    /**
     * Starts a screen straight from an intent rather than through the main screen. setup() runs
     * create, start and resume, and visible() attaches its window so clicks reach it. The
     * controller is added to the inherited screens list.
     */
    private <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup().visible();
        screens.add(screen);
        idle(0);
        return screen.get();
    }


    /** The ad-block screen as the drawer's ad button opens it, showing the page of hub row id. */
    private SettingsActivity adPage(int row) {
        startHome();
        openDrawer();
        home.findViewById(R.id.ll_ad).performClick();
        SettingsActivity screen = opened(SettingsActivity.class);
        // A negative row leaves the hub itself on screen; zero or more taps that row of the hub
        // list.
        if (row >= 0) {
            tap(list(screen), row);
        }
        return screen;
    }

    /**
     * The hub and its pages use the same list id, so the tests fetch the list again after a page
     * is shown to get the one now on screen.
     */
    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.mylist);
    }

    /** Types into the input dialog shown last and presses its ok button. */
    private static void input(String text) {
        // The first EditText that find reaches in the dialog's view tree takes the text, and the
        // ok button is found by its R.string.sure label.
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        press(dialog, dialog.getContext().getString(R.string.sure));
    }

    /** Confirms the yes/no dialog shown last. */
    private static void confirm() {
        // Only the latest AlertDialog is used, so this must follow the action that shows it;
        // idle(0) runs the work the positive button posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * The lines are joined by newlines, with none after the last, and written as UTF-8 into a new
     * temp file named after name with a .txt ending; for example ruleList("one",
     * "||ads-one.example^") gives a one-line file.
     */
    private static File ruleList(String name, String... lines) throws Exception {
        File file = File.createTempFile(name, ".txt");
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Clears the singleton and loads it again with empty lists around the stored URL and host
     * rules, so that shouldBlock afterwards reflects only what was saved, as at a fresh start.
     */
    private static AdBlocker restartBlocker() {
        AdBlocker.getInstance().reset();
        AdBlocker.getInstance().loadRules(new ArrayList<>(), AdBlockDao.getUrlAndHostRules(), new HashSet<>());
        return AdBlocker.getInstance();
    }

    @Test
    public void adSwitchOnTheHubTurnsBlockingOffAndOnForGood() throws Exception {
        // -1 keeps the hub page.
        SettingsActivity screen = adPage(-1);
        ListView rows = list(screen);
        // The hub has seven rows; this test uses row 5 as the ad on/off switch.
        assertEquals(7, rows.getAdapter().getCount());
        assertTrue(BrowserSettings.getInstance().isAdblock());
        // Turning it off is checked in three places: the in-memory settings, the stored flag and
        // the blocker.
        tap(rows, 5);
        assertFalse(BrowserSettings.getInstance().isAdblock());
        assertFalse(SettingsStore.isAdblock());
        assertFalse(AdBlocker.getInstance().isAdBlockEnabled());
        // With almost no rules loaded they are fetched again; offline the stored ones are loaded
        // and the wait ends.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            // A real sleep lets the background work progress, and idle(0) runs what it posts; at
            // most 50 rounds of 20 ms, about a second, so the test fails instead of hanging.
            Thread.sleep(20);
            idle(0);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The expected toast is built from the same string resource, using the count read back
        // from the blocker after loading.
        assertEquals(screen.getString(R.string.userb_ad_rule_count, AdBlocker.getInstance().getRuleCount()),
                ShadowToast.getTextOfLatestToast());
        // A second tap on the same row turns blocking on again and stores it.
        tap(rows, 5);
        assertTrue(SettingsStore.isAdblock());
    }

    @Test
    public void subscribedListIsStoppedAndDeletedFromItsList() throws Exception {
        File one = ruleList("one", "||ads-one.example^");
        File two = ruleList("two", "||ads-two.example^");
        // The first list is imported straight into the blocker before the screen opens, so the
        // subscription page starts with one row.
        AdBlocker.getInstance().importRuleFile(one.getPath(), null, null);
        // Hub row 2 opens the subscription page.
        SettingsActivity screen = adPage(2);
        assertTrue(currentPage(screen) instanceof AdDingyueFragment);
        ListView rows = list(screen);
        assertEquals(1, rows.getAdapter().getCount());
        // A second list is added from a file picked through the add menu.
        screen.findViewById(R.id.iv_add).performClick();
        ((ViewGroup) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        // Child 1 of the add popup starts a file picker; that intent is not run, and the result is
        // fed back as if file two had been picked, with its file URI as the data.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(two)));
        assertEquals(2, rows.getAdapter().getCount());

        // Stop the first list: it is kept but no longer loaded at the next start.
        tap(rows, 0);
        // Item 0 of the row's action dialog stops the list: its status becomes 1 while it stays in
        // the saved list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(0);
        assertEquals(1, AdBlocker.getInstance().getSavedRules().get(0).getStatus());
        // After the restart only the active list is loaded: the stopped list's host passes, and
        // the second list's host is blocked.
        AdBlocker blocker = restartBlocker();
        assertFalse(blocker.shouldBlock("https://news.com/", "news.com", "https://ads-one.example/a.js"));
        assertTrue(blocker.shouldBlock("https://news.com/", "news.com", "https://ads-two.example/a.js"));

        // Delete the second list.
        tap(rows, 1);
        // Item 1 of the same dialog deletes the second list; only the first file's path stays
        // saved and the page drops to one row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(0);
        ArrayList<AdRuleBeans> saved = AdBlocker.getInstance().getSavedRules();
        assertEquals(1, saved.size());
        assertEquals(one.getPath(), saved.get(0).getUrl());
        assertEquals(1, rows.getAdapter().getCount());
    }

    /**
     * Pages are swapped into fl_content, so the fragment found there tells which page a hub tap
     * opened.
     */
    private static Object currentPage(SettingsActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    @Test
    public void singleRuleAddedOnItsPageBlocksAtOnceAndIsDeletedAndCleared() {
        // Hub row 3 opens the single-rule page.
        SettingsActivity screen = adPage(3);
        assertTrue(currentPage(screen) instanceof AdSingleRuleAddFragment);
        screen.findViewById(R.id.iv_add).performClick();
        idle(0);
        // The typed host is stored as a rule and blocks at once in the running blocker, with no
        // restart.
        input("ads.example.net");
        ListView rows = list(screen);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("ads.example.net", AdBlockDao.getAll().get(0).getRule());
        assertTrue(AdBlocker.getInstance().shouldBlock("https://news.com/", "news.com", "https://ads.example.net/a.js"));

        // Tapping the only row and confirming removes the rule from the table and from the
        // blocker.
        tap(rows, 0);
        confirm();
        assertTrue(AdBlockDao.getAll().isEmpty());
        assertFalse(AdBlocker.getInstance().shouldBlock("https://news.com/", "news.com", "https://ads.example.net/a.js"));

        screen.findViewById(R.id.iv_add).performClick();
        idle(0);
        input("pop.example.net");
        // Clear, once confirmed, empties the page, the table and the blocker for a rule added
        // after the earlier delete.
        screen.findViewById(R.id.iv_clear).performClick();
        confirm();
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(AdBlockDao.getAll().isEmpty());
        assertFalse(AdBlocker.getInstance().shouldBlock("https://news.com/", "news.com", "https://pop.example.net/a.js"));
    }

    @Test
    public void whitelistedHostIsAddedAndDeletedOnItsPage() {
        // Hub row 4 opens the whitelist page.
        SettingsActivity screen = adPage(4);
        assertTrue(currentPage(screen) instanceof AdWhiteFragment);
        screen.findViewById(R.id.iv_add).performClick();
        idle(0);
        // The host lands both in the whitelist table and in the running blocker's whitelist.
        input("friend.com");
        ListView rows = list(screen);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(new AdWhiteDao(home).getAllUrls().contains("friend.com"));
        assertTrue(AdBlocker.getInstance().isWhitelisted("friend.com"));

        // Deleting the row undoes both.
        tap(rows, 0);
        confirm();
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(new AdWhiteDao(home).getAllUrls().isEmpty());
        assertFalse(AdBlocker.getInstance().isWhitelisted("friend.com"));
    }

    @Test
    public void hitLogIsListedAndClearedWithoutTouchingTheRules() {
        // One stored rule and two hits on it for the same host; the hub's row 1 value and the log
        // page both expect a single entry for the two hits.
        AdBlockDao.insert(new AdBlockBean(-1, "ads.cn", 1, "ads.cn", "", "1", "md5-ads"));
        AdBlockHistoryDao log = new AdBlockHistoryDao(home);
        log.recordHit("ads.cn", "news.com", "https://news.com/", "https://ads.cn/a.js", 1);
        log.recordHit("ads.cn", "news.com", "https://news.com/2", "https://ads.cn/b.js", 1);
        SettingsActivity screen = adPage(-1);
        assertEquals("1", ((SettleActivityBean) list(screen).getAdapter().getItem(1)).getValue());
        tap(list(screen), 1);
        assertTrue(currentPage(screen) instanceof AdHistoryFragment);
        ListView rows = list(screen);
        assertEquals(1, rows.getAdapter().getCount());

        // Clearing the log, once confirmed, leaves the rule table alone: one rule remains.
        screen.findViewById(R.id.iv_clear).performClick();
        confirm();
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(AdBlockHistoryDao.getHistory(false).isEmpty());
        assertEquals(1, AdBlockDao.getAll().size());
        // the page's own clear does the same
        log.recordHit("ads.cn", "news.com", "https://news.com/3", "https://ads.cn/c.js", 1);
        ((AdHistoryFragment) currentPage(screen)).clearLog();
        // Called straight on the fragment, clearLog asks for no confirmation and also leaves the
        // rule table alone.
        assertTrue(AdBlockHistoryDao.getHistory(false).isEmpty());
        assertEquals(1, AdBlockDao.getAll().size());
    }

    @Test
    public void rulesTabListsAllRulesOrThoseOfTheGivenSite() {
        // Two rules stored for different sites; the drawer's rules entry lists both.
        AdBlockDao.insert(new AdBlockBean(-1, "ads.cn", 2, "news.com", "", "1", "md5-a"));
        AdBlockDao.insert(new AdBlockBean(-1, "pop.cn", 2, "blog.cn", "", "2", "md5-b"));
        startHome();
        openDrawer();
        home.findViewById(R.id.tv_residead).performClick();
        SettingsActivity screen = opened(SettingsActivity.class);
        assertEquals(2, list(screen).getAdapter().getCount());

        Intent site = new Intent(home, SettingsActivity.class).putExtra(SettingsActivity.EXTRA_TAG, 1)
                .putExtra(SettingsActivity.EXTRA_HOST, "news.com")
                .putStringArrayListExtra("array", new ArrayList<>(List.of("banner.js")));
        // Built with tag 1, a host and an "array" extra, the page lists the host's stored rule
        // first, then one "default ad:" entry for each name in the array, and shows the host as
        // its title.
        screen = build(SettingsActivity.class, site);
        ListView rows = list(screen);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("ads.cn", ((AdBlockBean) rows.getAdapter().getItem(0)).getRule());
        assertEquals("default ad:banner.js", ((AdBlockBean) rows.getAdapter().getItem(1)).getRule());
        assertEquals("news.com", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void seventhRuleOnTheRulesTabIsTappedWithoutACrash() {
        // Seven rules for one site fill the rules tab; the last of them is tapped.
        for (int i = 0; i < 7; i++) {
            AdBlockDao.insert(new AdBlockBean(-1, "ads" + i + ".cn", 2, "news.com", "", "" + i, "md5-" + i));
        }
        startHome();
        openDrawer();
        home.findViewById(R.id.tv_residead).performClick();
        SettingsActivity screen = opened(SettingsActivity.class);
        ListView rows = list(screen);
        assertEquals(7, rows.getAdapter().getCount());
        tap(rows, 6);
        // The tap must not throw, and the list still holds all seven rows.
        assertEquals(7, rows.getAdapter().getCount());
    }

    @Test
    public void unblockOnTheSniffSheetTakesBackTheRuleOfTheResource() {
        startHome();
        // The sheet's list is looked up in the main screen's own view tree, so that window is made
        // visible first.
        controller.visible();
        ArrayList<SniffedMedia> found = new ArrayList<>(List.of(
                new SniffedMedia("https://ads.cn/v/clip.mp4", BaseMedia.Type.VIDEO, "clip.mp4", false)));
        // Constructing the sheet with one sniffed video is the only step taken to show it; its
        // list is then found by id.
        new SniffResultDialog(home, 0, found);
        ListView rows = home.findViewById(com.norvanex.modulefunc.R.id.newItemListView);
        // The long-press listener is called directly for row 0, with the list itself as the view.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows, 0, 0);
        // Blocking, then choosing to block the host, stores one rule.
        choose(home.getString(R.string.block));
        choose(home.getString(R.string.blockhost));
        assertEquals(1, AdBlockDao.getAll().size());

        rows.getOnItemLongClickListener().onItemLongClick(rows, rows, 0, 0);
        // noblock removes that rule from the table and from the blocker for the same resource.
        choose(home.getString(R.string.noblock));
        assertTrue(AdBlockDao.getAll().isEmpty());
        assertFalse(AdBlocker.getInstance().shouldBlock(home.getCurrentUrl(), "", "https://ads.cn/v/clip.mp4"));
    }

    /** Taps the entry of the popup menu open last. */
    private void choose(String entry) {
        // Entries are matched by their toString text; the first equal one is clicked and its
        // posted work run, and the test fails if none matches.
        ListView menu = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (entry.equals(menu.getAdapter().getItem(i).toString())) {
                // A null view is passed, with the position also used as the id.
                menu.performItemClick(null, i, i);
                idle(0);
                return;
            }
        }
        fail(entry + " not offered");
    }

    @Test
    public void searchScreenSuggestsFromHistoryKeepsSearchesAndOpensTheChoice() throws Exception {
        // One browsing-history entry and one saved search give the two suggestions shown first.
        HistoryDao.addHistory("Rust news", "https://rust.example/news", "");
        new SearchHistoryStore(RuntimeEnvironment.getApplication()).saveSearch("kotlin");
        startHome();
        home.onHomeClick();
        SearchActivity search = opened(SearchActivity.class);
        settle(0);
        ListView rows = search.findViewById(R.id.lv_like);
        EditText input = search.findViewById(R.id.UrlText);
        assertEquals(2, rows.getAdapter().getCount());
        // Typing "rust" narrows the suggestions to the single history match.
        input.setText("rust");
        settle(0);
        assertEquals(1, rows.getAdapter().getCount());

        // A typed search is kept; the page opens in the main screen.
        input.setText("dart lang");
        settle(0);
        // Go saves the typed search and finishes the screen, and the main screen then loads a page
        // whose address contains the query.
        search.findViewById(R.id.GoBtn).performClick();
        assertTrue(search.isFinishing());
        assertEquals("dart lang", new SearchHistoryStore(search).getRecentSearches().get(0).getName());
        // 600 ms of looper time pass before the main screen's address is checked.
        idle(600);
        assertTrue(home.getCurrentUrl(), home.getCurrentUrl().contains("dart"));

        // Opened again on that page: the box holds its address; the clear button first empties
        // the box, then clears the whole history.
        home.onHomeClick();
        search = opened(SearchActivity.class);
        input = search.findViewById(R.id.UrlText);
        // Reopened on a loaded page, the box starts with that page's address.
        assertEquals(home.getCurrentUrl(), input.getText().toString());
        search.findViewById(R.id.delectid).performClick();
        settle(0);
        rows = search.findViewById(R.id.lv_like);
        // With the box emptied, the list shows the full history again: at least three rows.
        assertTrue(rows.getAdapter().getCount() >= 3);
        // A second press, now on an empty box, asks to clear everything; ok empties the list, the
        // saved searches and the browsing history.
        search.findViewById(R.id.delectid).performClick();
        idle(0);
        press(ShadowDialog.getLatestDialog(), search.getString(android.R.string.ok));
        settle(0);
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(new SearchHistoryStore(search).getRecentSearches().isEmpty());
        assertFalse(HistoryDao.getHistoryCursor().moveToFirst());
    }

    @Test
    public void homeIconsAreReorderedRenamedAndDeletedOnTheIconScreen() throws Exception {
        // Three bookmarks become three home icons.
        BookmarkDao.insertBookmark("Alpha", "https://alpha.example/");
        BookmarkDao.insertBookmark("Beta", "https://beta.example/");
        BookmarkDao.insertBookmark("Gamma", "https://gamma.example/");
        startHome();
        settle(0);
        idle(1000); // the home grid takes its events a second after it is shown
        // A long press on a home icon opens the screen with that icon chosen.
        ArrayList<View> alpha = new ArrayList<>();
        // The label with text Alpha is found under sc_app, and its parent, the icon cell, takes
        // the long press.
        home.findViewById(R.id.sc_app).findViewsWithText(alpha, "Alpha", View.FIND_VIEWS_WITH_TEXT);
        ((View) alpha.get(0).getParent()).performLongClick();
        idle(0);
        // The icon screen opens with Alpha's title in the edit box.
        DragActivity drag = opened(DragActivity.class);
        settle(0);
        RecyclerView grid = drag.findViewById(R.id.dragGridView);
        EditText title = drag.findViewById(R.id.et_title);
        assertEquals("Alpha", title.getText().toString());

        // Gamma is dragged to the front, Alpha renamed, and the order saved with "finish".
        int gamma = indexOf("Gamma");
        // The grid's drag callback is reached by reflection, and onMove is called as if Gamma were
        // dragged onto position 0.
        ItemTouchHelper.Callback drags = dragCallback(grid);
        drags.onMove(grid, grid.findViewHolderForAdapterPosition(gamma), grid.findViewHolderForAdapterPosition(0));
        title.setText("Alpha 2");
        // finish saves the order and the edited title; the first saved position links to Gamma's
        // id.
        drag.findViewById(R.id.tv_finish).performClick();
        assertTrue(drag.isFinishing());
        assertEquals("Gamma", DragActivity.sLauncherIcons.get(0).getTitle().getTitle());
        assertEquals(DragActivity.sLauncherIcons.get(0).getId(), LauncherIconPosDao.getAll().get(0).getLinkid());

        // Opened again, the saved order and title are shown; Beta is deleted.
        drag = build(DragActivity.class, new Intent(home, DragActivity.class));
        // Built anew, the screen reloads sLauncherIcons: Gamma first and the renamed title
        // present.
        settle(0);
        assertEquals("Gamma", DragActivity.sLauncherIcons.get(0).getTitle().getTitle());
        assertTrue(indexOf("Alpha 2") >= 0);
        grid = drag.findViewById(R.id.dragGridView);
        // The delete button in Beta's cell removes it from the grid and from the bookmark store.
        grid.findViewHolderForAdapterPosition(indexOf("Beta")).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals(-1, indexOf("Beta"));
        for (LauncherIconBean icon : BookmarkDao.getAll()) {
            assertNotEquals("Beta", icon.getTitle().getTitle());
        }
    }

    /**
     * Attaching an ItemTouchHelper adds it as an item decoration, so it is searched for among them
     * and its private mCallback field read; no helper fails the test.
     */
    private static ItemTouchHelper.Callback dragCallback(RecyclerView grid) throws Exception {
        for (int i = 0; i < grid.getItemDecorationCount(); i++) {
            if (grid.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(grid.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no drag helper");
    }

    @Test
    public void lookDialogSavesTheHomeLayoutAndTheBottomBar() {
        startHome();
        openDrawer();
        // the drawer's "look" entry
        ((GridView) home.findViewById(R.id.gv_fast)).performItemClick(null, 1, 1);
        // Item 1 of gv_fast is the look entry; the dialog it shows holds lv_all.
        idle(0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView rows = sheet.findViewById(R.id.lv_all);
        // The preset list: "customise" in the theme menu opens the list of parts.
        tap(rows, 0);
        // Menu position 2 is the customise entry, which turns the list into the list of parts.
        menu(2);
        tap(rows, 1);
        // CHROME's state doubles as its menu position and is the number both stores are expected
        // to hold afterwards.
        menu(HomeStyle.CHROME.getState());
        assertEquals(HomeStyle.CHROME.getState(), SettingsStore.getHomeTheme());
        // A newly made BaseApplication returns the same layout value.
        assertEquals(HomeStyle.CHROME.getState(), new BaseApplication().getHomeTheme());

        // Row 2 opens the bottom-bar choice; ll_2 picks the line bar, which is stored and shown
        // inside bottomContainer.
        tap(rows, 2);
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_2).performClick();
        idle(0);
        assertEquals(BottomStyle.LINE.getState(), new BaseApplication().getBottomTheme());
        assertTrue(find(home.findViewById(R.id.bottomContainer), LineBottom.class) != null);
    }

    @Test
    public void readingShelfOpensDeletesAndClearsBooks() throws Exception {
        // The shelf is held as one array string under bookshelf, here with two books.
        SharedPrefs.putString("bookshelf", "[{'name':'Dune','url':'https://books.example/dune'},"
                + "{'name':'Emma','url':'https://books.example/emma'}]");
        startHome();
        home.openReadShelf();
        ReadShelfActivity shelf = opened(ReadShelfActivity.class);
        settle(0);
        GridView books = shelf.findViewById(R.id.BookmarksList);
        assertEquals(2, books.getAdapter().getCount());

        // Tapping a book starts the main activity by class name, with the book's url as the query
        // extra.
        books.performItemClick(null, 0, 0);
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals("cn.vellanex.MainActivity", open.getComponent().getClassName());
        assertEquals("https://books.example/dune", open.getStringExtra("query"));

        // A long press on book 1, then menu entry 1, removes Emma from the grid and from the
        // stored string.
        books.getOnItemLongClickListener().onItemLongClick(books, null, 1, 1);
        menu(1);
        settle(0);
        assertEquals(1, books.getAdapter().getCount());
        assertFalse(SharedPrefs.getString("bookshelf", "").contains("Emma"));

        // sorbIb clears the shelf after confirmation.
        shelf.findViewById(R.id.sorbIb).performClick();
        confirm();
        settle(0);
        assertEquals(0, books.getAdapter().getCount());
        // The stored value must be an empty string; the non-empty default makes a missing key fail
        // too.
        assertEquals("", SharedPrefs.getString("bookshelf", "x"));
    }

    @Test
    public void accountScreenShowsTheUserAndLogsOut() {
        // A saved login cookie with a nickname makes the avatar open the account screen.
        SharedPrefs.saveLoginCookie("{'nickname':'Ann','mkey':'k1'}");
        startHome();
        home.onAvatarClick();
        LoginActivity account = opened(LoginActivity.class);
        assertEquals("Ann", ((TextView) account.findViewById(R.id.tv_nickname)).getText().toString());

        // Quit finishes the screen and removes the stored user.
        account.findViewById(R.id.iv_quit).performClick();
        assertTrue(account.isFinishing());
        assertNull(UserUtil.loadLoginUser());
        // Logged out, the avatar offers the log-in instead of the account screen.
        home.onAvatarClick();
        idle(0);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
