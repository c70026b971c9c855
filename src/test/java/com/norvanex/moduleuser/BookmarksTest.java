/*
 * Drives the bookmarks and history screen through the real home screen under Robolectric. Each
 * test opens the screen from an intent the home screen or launcher started, acts on its views,
 * then checks the visible list, the stored bookmarks and folders, the preferences or the page
 * loaded in the home web view. The local API server is static, so one instance serves the whole
 * class; its recorded requests and canned replies are cleared after every test. The helpers lay
 * out lists before asking for rows, because view holders exist only for laid-out positions.
 */
package com.norvanex.moduleuser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.moduledatabase.dao.CollectTypeDao;
import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.LocalkBookMarkBean;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulefunc.sniffresult.MenuItemBean;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleuser.adapter.BookmarkAdapter;
import com.norvanex.moduleuser.helper.ActivityLauncher;
import com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity;
import com.norvanex.moduleuser.ui.activitys.EditBookmarkActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import browser.ui.activities.LocalApiServer;
import browser.ui.activities.MainScreenTest;
import browser.utils.ResideSimpleUtil;
import okhttp3.HttpUrl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookmarks and history screen opened from the main screen: local bookmarks, folders, the
 * password folder, a page bookmarked from the tile panel, export and import, and the cloud
 * bookmarks of a logged-in user on a local server (at the "lineght.api.base" setting; the
 * instrumented packages give this class a sandbox of its own, where ApiUrls is loaded after the
 * setting is made).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norvanex.modulenetrequest", "com.norvanex.moduleuser.adapter"})
public class BookmarksTest extends MainScreenTest {
    // Shared by all tests: started once before the class and stopped once after it.
    private static LocalApiServer api;
    private ActivityController<BookmarksHistoryActivity> screenController;
    private BookmarksHistoryActivity screen;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() throws Exception {
        // The handler does nothing; tests steer the server only through its replies map and read
        // what was sent from its requests map.
        api = new LocalApiServer(200, path -> {
        });
    }

    @After
    public void closeScreen() {
        // The check is needed because a test may never open a screen.
        if (screenController != null) {
            screenController.pause().stop().destroy();
        }
        // Clearing both maps keeps a reply or a request from one test from being seen by the next.
        api.replies.clear();
        api.requests.clear();
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Test
    public void bookButtonOpensBookmarksAndARowOpensItsPage() throws Exception {
        HistoryDao.addBookmark("Example", "http://127.0.0.1/e.html");
        HistoryDao.addBookmark("Other", "http://127.0.0.1/o.html");
        openBookmarks();
        // The list holds the password-folder row as well as the two stored bookmarks, so two
        // bookmarks give three rows.
        assertEquals(3, titles().size());
        assertTrue(titles().containsAll(List.of(home.getString(R.string.add_pw), "Example", "Other")));
        ((EditText) screen.findViewById(R.id.et_search)).setText("Exam");
        // Typing "Exam" filters the rows down to the one bookmark whose title contains it.
        settle(100);
        assertEquals(1, titles().size());
        assertTrue(titles().get(0).contains("Exam"));

        // Tapping a bookmark row closes the screen and loads that bookmark's URL in the home web
        // view.
        row(titles().get(0)).performClick();
        idle(500);
        assertTrue(screen.isFinishing());
        assertEquals("http://127.0.0.1/e.html", home.getCurrentWebView().getUrl());

        // the list's own back arrow closes the screen
        openBookmarks();
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void historyPageListsVisitedPagesAndOpensOne() throws Exception {
        HistoryDao.addHistory("Visited", "http://127.0.0.1/v.html", "http://127.0.0.1/v.html");
        start(null);
        ActivityLauncher.openBookmarksHistory(home);
        // The launcher's intent is rebuilt into the activity, so any extras it set reach the
        // screen.
        screenController = Robolectric.buildActivity(BookmarksHistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        screen = screenController.get();
        // Opened this way, the pager starts on page index 1, the history list, not on the
        // bookmarks.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.vp_pages)).getCurrentItem());
        ListView history = screen.findViewById(R.id.lv_history);
        assertEquals(1, history.getAdapter().getCount());
        // The click is made on the first child view, so the adapter's single history entry must
        // already be laid out.
        history.performItemClick(history.getChildAt(0), 0, history.getItemIdAtPosition(0));
        idle(500);
        assertTrue(screen.isFinishing());
        assertEquals("http://127.0.0.1/v.html", home.getCurrentWebView().getUrl());
    }

    @Test
    public void bookmarkIsAddedAndEditedOnTheEditScreen() throws Exception {
        openBookmarks();
        screen.findViewById(R.id.iv_settle).performClick();
        // The third entry of the "more" menu starts the edit screen for a new bookmark.
        more(2);
        Intent add = shadowOf(screen).getNextStartedActivity();
        // The default here is 0, so reading -1 proves the extra was set rather than left out.
        assertEquals(-1L, add.getLongExtra("EXTRA_ID_BOOKMARK_ID", 0));
        edit(add, "News", "http://127.0.0.1/n.html");
        assertTrue(titles().contains("News"));
        screen.findViewById(R.id.tv_finish).performClick();
        settle(100);

        // The same edit screen opened from a row's long-press menu changes the stored bookmark in
        // place; the single stored bookmark is the one checked after the save.
        longPress(row("News"));
        menuItem(home.getString(R.string.editshuqian));
        edit(shadowOf(screen).getNextStartedActivity(), "Daily news", "http://127.0.0.1/d.html");
        LocalkBookMarkBean saved = HistoryDao.getBookmarkList().get(0);
        assertEquals("Daily news", saved.getTitle());
        assertEquals("http://127.0.0.1/d.html", saved.getUrl().getUrl());
        assertTrue(titles().contains("Daily news"));
    }

    @Test
    public void heldAndLiftedFingerOnABookmarkShowsItsMenuAndDoesNotOpenIt() throws Exception {
        HistoryDao.addBookmark("Example", "http://127.0.0.1/e.html");
        openBookmarks();
        int y = row("Example").getTop() + 5;
        // The touch lands 5 pixels below the row's top, inside the row, and is held past the
        // system long-press timeout before it is lifted.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        list.dispatchTouchEvent(MotionEvent.obtain(0, ViewConfiguration.getLongPressTimeout() + 200, MotionEvent.ACTION_UP, 10, y, 0));
        idle(500);
        // A popup menu shows and the screen stays open, so the lifted finger is not taken as a
        // tap.
        assertTrue(shadowOf(home.getApplication()).getLatestPopupWindow().isShowing());
        assertFalse(screen.isFinishing());
        assertNotEquals("http://127.0.0.1/e.html", home.getCurrentWebView().getUrl());
    }

    @Test
    public void newFolderTakesTheSelectedBookmarkAndMoveBringsItBack() throws Exception {
        HistoryDao.addBookmark("A", "http://127.0.0.1/a.html");
        HistoryDao.addBookmark("B", "http://127.0.0.1/b.html");
        openBookmarks();
        screen.findViewById(R.id.iv_settle).performClick();
        settle(100);
        row("A").performClick();
        settle(100);
        // The fourth "more" entry asks for a folder name and moves the selected bookmark into the
        // new folder.
        more(3);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        find(input.getWindow().getDecorView(), EditText.class).setText("Work");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals("Work", CollectTypeDao.listCollectTypes().get(0).getName());
        int work = CollectTypeDao.listCollectTypes().get(0).getId();
        // The bookmark's type holds the new folder's id, and the bookmark no longer shows in the
        // root list.
        assertEquals(work, bookmark("A").getUrl().getType());
        assertFalse(titles().contains("A"));
        // a folder that holds a bookmark is not deleted
        row("Work").performClick();
        screen.findViewById(R.id.tv_delete).performClick();
        settle(100);
        // Deleting a folder that still holds a bookmark leaves the folder count at 1.
        assertEquals(1, CollectTypeDao.listCollectTypes().size());

        screen.findViewById(R.id.tv_finish).performClick();
        settle(100);
        row("Work").performClick();
        settle(100);
        assertEquals(List.of("A"), titles());

        // moved back to the root from inside the folder, the empty folder can go
        screen.findViewById(R.id.iv_settle).performClick();
        settle(100);
        row("A").performClick();
        settle(100);
        more(1);
        // The first item of the move dialog is the root; after it the bookmark's type reads -1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle(100);
        assertEquals(-1, bookmark("A").getUrl().getType());
        // Two back presses bring the list back to the root, where the now empty folder is selected
        // again and deleted.
        screen.onBackPressed();
        screen.onBackPressed();
        settle(100);
        screen.findViewById(R.id.iv_settle).performClick();
        settle(100);
        row("Work").performClick();
        screen.findViewById(R.id.tv_delete).performClick();
        settle(100);
        assertTrue(CollectTypeDao.listCollectTypes().isEmpty());
        assertFalse(titles().contains("Work"));
    }

    @Test
    public void passwordFolderOpensWithItsPasswordAndClearingItDeletesItsBookmarks() throws Exception {
        HistoryDao.addBookmark("Secret", "http://127.0.0.1/s.html");
        openBookmarks();
        row(home.getString(R.string.add_pw)).performClick();
        // The first tap on the password-folder row sets the password; it is kept as its MD5 hash
        // under "bookkey", not as typed.
        input("1234");
        assertEquals(Md5Utils.encode("1234"), SharedPrefs.getString("bookkey", ""));

        screen.findViewById(R.id.iv_settle).performClick();
        settle(100);
        row("Secret").performClick();
        settle(100);
        more(1);
        // The second item of the move dialog sends the bookmark to the password folder, which
        // stores type -2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle(100);
        assertEquals(-2, bookmark("Secret").getUrl().getType());
        screen.findViewById(R.id.tv_finish).performClick();
        settle(100);

        row(home.getString(R.string.add_pw)).performClick();
        input("1234");
        // With the right password the folder opens and lists only the bookmark moved into it.
        assertEquals(List.of("Secret"), titles());
        screen.onBackPressed();
        settle(100);

        row(home.getString(R.string.add_pw)).performClick();
        // A wrong password brings up a dialog offering to clear the password; clearing it deletes
        // the folder's bookmarks and empties the stored key.
        input("0000");
        button(ShadowDialog.getLatestDialog(), home.getString(R.string.clear_pw)).performClick();
        settle(100);
        assertNull(bookmark("Secret"));
        assertEquals("", SharedPrefs.getString("bookkey", ""));
    }

    @Test
    public void pageBookmarkedFromTheTilePanelIsExportedWithItsDateAndImportOpensItsPage() throws Exception {
        // The URL field holds a small object with the folder id, folder name and page URL, so this
        // bookmark lands in the folder "Work".
        HistoryDao.addBookmark("Docs", "{'type':" + CollectTypeDao.findOrInsertTag("Work") + ",'name':'Work','url':'http://127.0.0.1/d.html'}");
        SettingsStore.putBoolean("SHOWGUIDE", false);
        SettingsStore.putBoolean("RESIDEMODE", false);
        // Kept in seconds, the unit the export's ADD_DATE values are compared in.
        long before = System.currentTimeMillis() / 1000;
        // Both settings are written before the home screen starts so it reads them at start.
        start("http://127.0.0.1/h.html");
        // the tile panel bookmarks the page and opens the bookmarks screen
        tapTile(3);
        tapTile(0);
        screenController = Robolectric.buildActivity(BookmarksHistoryActivity.class, nextStarted()).setup();
        screen = screenController.get();
        settle(100);
        screen.findViewById(R.id.iv_settle).performClick();
        // The sixth "more" entry exports the bookmarks to an HTML file; the newest download row
        // gives that file's name.
        more(5);
        DownloadV2Bean row = new DownloadDao(home).getLatestDownload();
        assertTrue(row.getName().endsWith(".html"));
        String html = new String(Files.readAllBytes(new File(FileUtils.getDownloadPath(), row.getName()).toPath()), StandardCharsets.UTF_8);
        // Captures the ADD_DATE of the tile-panel bookmark; if the entry were missing, replaceAll
        // would return the whole page and parseLong would throw.
        String date = html.replaceAll("(?s).*<DT><A HREF=\"http://127.0.0.1/h.html\" ADD_DATE=\"([^\"]*)\">.*", "$1");
        assertTrue(Long.parseLong(date) >= before);
        assertTrue(html.contains(">Work</H3>"));
        // The bookmark stored with an explicit object keeps its fixed date in the export.
        assertTrue(html.contains("<DT><A HREF=\"http://127.0.0.1/d.html\" ADD_DATE=\"1601218039\">Docs</A>"));
        // the outer list, the bookmark bar's and the folder's are all closed
        assertEquals(3, html.split("<DL><p>", -1).length - 1);
        assertTrue(html.endsWith("</DL><p>\r\n</DL><p>"));

        // The fifth "more" entry closes the screen and opens the bookmark index page in the home
        // web view.
        more(4);
        idle(500);
        assertTrue(screen.isFinishing());
        assertEquals(ApiUrls.bookmarkIndexUrl(), home.getCurrentWebView().getUrl());
    }

    @Test
    public void cloudBookmarksNeedLoginUploadOneListAndImportAll() throws Exception {
        HistoryDao.addBookmark("Example", "http://127.0.0.1/e.html");
        openBookmarks();
        // logged out: the main screen is to show its login, nothing is sent
        row("Example").findViewById(R.id.iv_noyunduan).performClick();
        idle(0);
        assertTrue(screen.isFinishing());
        assertFalse(api.requests.containsKey("/api/Bookmark/add"));

        SharedPrefs.saveLoginCookie("{\"key\":\"k1\",\"mkey\":\"m1\"}");
        // Canned replies for the upload and the cloud list; the upload reply's yunid 7 is what the
        // row is later expected to carry.
        api.replies.put("/api/Bookmark/add", "{\"detail\":\"saved\",\"yunid\":7}");
        api.replies.put("/api/Bookmark/get", "[{\"id\":8,\"name\":\"Cloud\",\"date\":\"1\",\"url\":\"{'type':3,'name':'Reading','url':'http://127.0.0.1/c.html'}\"},"
                + "{\"id\":9,\"name\":\"Other\",\"date\":\"1\",\"url\":\"{'type':-1,'name':'','url':'http://127.0.0.1/o.html'}\"}]");
        openBookmarks();
        row("Example").findViewById(R.id.iv_noyunduan).performClick();
        // Position 1 is the Example row, after the password-folder row; the wait ends once the
        // upload reply has given it cloud id 7.
        awaitCondition(() -> "7".equals(((BookmarkAdapter) list.getAdapter()).getBookmark(1).getYunId()));
        // The recorded body is form-encoded text, so prefixing a dummy URL lets HttpUrl split it
        // into named parameters.
        HttpUrl form = HttpUrl.get("http://form/?" + api.requests.get("/api/Bookmark/add"));
        assertEquals("k1", form.queryParameter("key"));
        assertEquals("Example", form.queryParameter("name"));
        assertTrue(form.queryParameter("url").contains("http://127.0.0.1/e.html"));

        // the cloud page: folder Reading, Other, and the one just uploaded
        screen.findViewById(R.id.tv_tab_cloud).performClick();
        ListView cloud = screen.findViewById(R.id.BookmarksListActivityList);
        // The cloud page loads asynchronously, so the wait ends only when both listed cloud
        // entries and the one just uploaded are shown.
        awaitCondition(() -> cloud.getAdapter() != null && cloud.getAdapter().getCount() == 3);
        screen.findViewById(R.id.iv_add).performClick();
        idle(0);
        button(ShadowDialog.getLatestDialog(), home.getString(android.R.string.ok)).performClick();
        settle(100);
        assertEquals(3, HistoryDao.getBookmarkList().size());
        assertNotNull(bookmark("Other"));
        // Cloud type 3 is not kept as a number: the imported bookmark gets the id of the local
        // folder named "Reading".
        assertEquals(CollectTypeDao.findOrInsertTag("Reading"), bookmark("Cloud").getUrl().getType());
    }

    // ---- helpers

    /** The home page's bottom-bar book button starts the screen; it is built from that intent. */
    private void openBookmarks() throws Exception {
        // The first opening starts the home screen; later ones must first destroy the screen
        // opened before, so a non-null home implies a set screenController.
        if (home == null) {
            start(null);
        } else {
            screenController.pause().stop().destroy();
        }
        home.findViewById(R.id.ib_settle).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BookmarksHistoryActivity.class.getName(), intent.getComponent().getClassName());
        screenController = Robolectric.buildActivity(BookmarksHistoryActivity.class, intent).setup();
        screen = screenController.get();
        list = screen.findViewById(R.id.BookmarksListActivity_List);
        // The list field is taken from the new screen each time, so helpers never read a destroyed
        // screen's list.
        settle(100);
    }

    private List<String> titles() {
        // Titles come from the adapter, not the views, so rows that are not laid out are included
        // too.
        BookmarkAdapter adapter = (BookmarkAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(adapter.getBookmark(i).getTitle());
        }
        return titles;
    }

    private View row(String title) {
        // Measuring and laying out at 480 by 2000 creates view holders for the visible rows;
        // without it the lookup returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // A title that is not listed gives index -1, no view holder, and a NullPointerException.
        return list.findViewHolderForAdapterPosition(titles().indexOf(title)).itemView;
    }

    // Searches the stored bookmarks, not the screen, and returns the first with an equal title or
    // null when none matches.
    private static LocalkBookMarkBean bookmark(String title) {
        for (LocalkBookMarkBean bookmark : HistoryDao.getBookmarkList()) {
            if (title.equals(bookmark.getTitle())) {
                return bookmark;
            }
        }
        return null;
    }

    /** Opens the tile panel with the menu button and taps a tile of its first grid. */
    private void tapTile(int id) throws Exception {
        home.findViewById(R.id.ib_menu).performClick();
        idle(0);
        RecyclerView grid = null;
        // Keeps the last showing dialog that holds the tile grid; if none does, grid stays null
        // and the layout call throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.rv_menu) != null) {
                grid = dialog.findViewById(R.id.rv_menu);
            }
        }
        grid.measure(0, 0);
        // The grid is laid out so that view holders exist for the tiles before one is clicked.
        grid.layout(0, 0, 1000, 2000);
        List<?> tiles = ((ResideSimpleUtil.SimpleAdapter) grid.getAdapter()).getLists();
        for (int i = 0; i < tiles.size(); i++) {
            // Tiles are matched by their menu id, not by their position, so a reordered panel
            // still hits the wanted tile.
            if (((MenuItemBean) tiles.get(i)).getId() == id) {
                grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.v_root).performClick();
            }
        }
        // The waits and the pool drain let the tile's work finish before the caller looks for a
        // started activity.
        idle(700);
        drainPool();
        idle(0);
    }

    /** Picks an entry of the edit bar's "more" menu. */
    private void more(int item) throws Exception {
        screen.findViewById(R.id.tv_more).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle(100);
    }

    private void longPress(View row) {
        // A down event reaches the list before the long click so its touch state matches a real
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.performLongClick();
    }

    private void menuItem(String text) {
        // The menu is searched by its visible text in the application's latest popup window.
        button((ViewGroup) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView(), text).performClick();
    }

    /** Types into the input dialog just shown and confirms. */
    private void input(String text) throws Exception {
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        button(dialog, home.getString(R.string.sure)).performClick();
        settle(100);
    }

    private void edit(Intent intent, String title, String url) throws Exception {
        assertEquals(EditBookmarkActivity.class.getName(), intent.getComponent().getClassName());
        // The list screen is paused while the editor sits on top and resumed after the save, as it
        // would be on a device, before the list is checked.
        screenController.pause();
        EditBookmarkActivity editor = Robolectric.buildActivity(EditBookmarkActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_title)).setText(title);
        ((EditText) editor.findViewById(R.id.et_url)).setText(url);
        editor.findViewById(R.id.tv_save).performClick();
        // Saving must finish the editor; if a field were rejected it would stay open and the test
        // fails here.
        assertTrue(editor.isFinishing());
        screenController.resume();
        settle(100);
    }

    private static View button(Dialog dialog, String text) {
        return button((ViewGroup) dialog.getWindow().getDecorView(), text);
    }

    private static View button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // contentEquals compares the text whatever CharSequence type the view holds, styled or
            // not.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                // The search is depth-first, so the first matching view in child order wins; null
                // means no view shows that text.
                View found = button((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
