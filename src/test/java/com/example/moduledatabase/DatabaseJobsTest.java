/*
 * Robolectric tests of the database DAOs against the schema DatabaseHelper creates, each calling a
 * DAO's public methods and checking the rows that come back. Every test starts through
 * StartLoad.freshDatabase and ends with closeDatabase, and db() reaches the same shared helper for
 * raw inserts and queries. Tests that check newest-first order sleep a few milliseconds between
 * writes, because rows carry millisecond timestamps.
 */
package com.example.moduledatabase;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.dao.*;
import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.database.SearchHistoryStore;
import com.example.moduledatabase.sql.model.*;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulefunc.StartLoad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The database jobs the screens rely on, run through the DAOs' public entry points against the
 * real schema of DatabaseHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseJobsTest {
    /**
     * One day in milliseconds, 86,400,000, as a long, so products such as 40 * DAY are computed in
     * long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The DAOs share DatabaseHelper.instance; a helper from an earlier test points at that
        // test's application and files. The application's start thread opens (creates) the
        // database too: once it is done, start from none.
        StartLoad.freshDatabase();
    }

    @After
    public void tearDown() {
        StartLoad.closeDatabase();
    }

    /**
     * Goes through the shared helper instance, so a test that replaces DatabaseHelper.instance
     * writes to that test's database.
     */
    private SQLiteDatabase db() {
        return DatabaseHelper.getInstance(app).getWritableDatabase();
    }

    /**
     * Counts and closes in one step, so the assertions leave no cursor open.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private static void pause() throws InterruptedException {
        Thread.sleep(3); // rows are ordered by millisecond timestamps
    }

    @Test
    public void upgradeFromAnOlderVersionKeepsRowsAndAddsTheDomblockTable() {
        // Its own file: the application's start-up work may open the shared database meanwhile.
        SQLiteDatabase old = app.openOrCreateDatabase("old.db", Context.MODE_PRIVATE, null);
        old.execSQL("create table historys(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,FAVICON TEXT,DATE TEXT)");
        old.execSQL("insert into historys(TITLE,URL,DATE) values('Old','https://old.example.com','1')");
        old.setVersion(49);
        old.close();
        // Version 50 over a file at version 49 makes the helper take its upgrade path on first
        // open.
        DatabaseHelper.instance = new DatabaseHelper(app, "old.db", null, 50);

        // All five tables must exist after the upgrade, and the old history row must keep its
        // title in column 1.
        Cursor tables = db().rawQuery("select name from sqlite_master where type='table' and name in"
                + " ('domblock','playerhistorys','myspt','downloadv4','adwhite')", null);
        assertEquals(5, count(tables));
        Cursor history = HistoryDao.getHistoryCursor();
        assertTrue(history.moveToFirst());
        assertEquals("Old", history.getString(1));
        history.close();
    }

    @Test
    public void historyListFaviconsSuggestionsAndExpiry() throws Exception {
        HistoryDao.addHistory("Plain", "file:///sdcard/page.html", null);
        pause();
        HistoryDao.addHistory("News", "https://m.news.com/a/b?x=1", null);
        // The cursor is newest first, so News, added after the pause, is row one; column 3 holds
        // the favicon.
        Cursor cursor = HistoryDao.getHistoryCursor();
        assertTrue(cursor.moveToFirst());
        assertEquals("News", cursor.getString(1));
        assertEquals("https://m.news.com/favicon.ico", cursor.getString(3));
        assertTrue(cursor.moveToNext());
        assertEquals("", cursor.getString(3));
        cursor.close();
        // The history screen searches titles, not addresses.
        assertEquals(1, count(HistoryDao.searchHistory("Plai")));
        assertEquals(0, count(HistoryDao.searchHistory("m.news.com")));

        // Address-bar suggestions: at most five, one per title.
        for (int i = 0; i < 7; i++) {
            // i % 6 gives the titles T0 to T5 and then T0 again: six distinct titles, cut to five
            // suggestions.
            HistoryDao.addHistory("T" + (i % 6), "https://s.com/" + i, null);
        }
        ArrayList<AboutHistoryItem> suggestions = HistoryDao.getHistorySuggestions("s.com");
        assertEquals(5, suggestions.size());
        List<String> titles = new ArrayList<>();
        for (AboutHistoryItem item : suggestions) {
            assertFalse(titles.contains(item.getTitle()));
            titles.add(item.getTitle());
        }

        ContentValues aged = new ContentValues();
        aged.put("TITLE", "Aged");
        aged.put("URL", "https://aged.com");
        // DATE holds epoch milliseconds, here ten days back.
        aged.put("DATE", System.currentTimeMillis() - 10 * DAY);
        db().insert("historys", null, aged);
        HistoryDao.deleteHistoryOlderThan(null); // falls back to 90 days
        // Ten days is within 90, so the row stays; the 7-day call then removes it.
        assertEquals(1, count(HistoryDao.searchHistory("Aged")));
        HistoryDao.deleteHistoryOlderThan("7");
        assertEquals(0, count(HistoryDao.searchHistory("Aged")));
        // A row 40 days old is removed by deleteExpiredHistory, while the recent News row stays.
        aged.put("DATE", System.currentTimeMillis() - 40 * DAY);
        db().insert("historys", null, aged);
        HistoryDao.deleteExpiredHistory();
        assertEquals(0, count(HistoryDao.searchHistory("Aged")));
        assertEquals(1, count(HistoryDao.searchHistory("News")));

        // Movie history is kept apart: clearHistory empties the page history, and the one movie
        // row remains.
        HistoryDao.addMovieHistory("Film", "https://v.com/f", "key", 30);
        HistoryDao.clearHistory();
        assertEquals(0, count(HistoryDao.getHistoryCursor()));
        assertEquals(1, count(HistoryDao.getMovieHistoryCursor()));
    }

    @Test
    public void importedBookmarksKeepTheirFolderAndCanBeFoundEditedAndDeleted() {
        // Gson's fromJson reads leniently, so the single-quoted names and strings parse.
        ArrayList<ImportBookBean> imported = new Gson().fromJson(
                "[{'folder':'Work','title':'Docs','url':'https://docs.example.com'},"
                        + "{'folder':'','title':'Home','url':'https://home.example.com'}]",
                new TypeToken<ArrayList<ImportBookBean>>() { }.getType());
        HistoryDao.importBookmarks(imported);

        // findOrInsertTag returns the id of the Work folder that the import created.
        int work = CollectTypeDao.findOrInsertTag("Work");
        List<LocalkBookMarkBean> list = HistoryDao.getBookmarkList();
        assertEquals(2, list.size());
        for (LocalkBookMarkBean bookmark : list) {
            if (bookmark.getTitle().equals("Docs")) {
                assertEquals(work, bookmark.getUrl().getType());
                assertEquals("Work", bookmark.getUrl().getTypeName());
                assertEquals("https://docs.example.com", bookmark.getUrl().getUrl());
            } else {
                // An empty folder name leaves the bookmark with no folder, type -1.
                assertEquals(-1, bookmark.getUrl().getType());
                assertEquals("https://home.example.com", bookmark.getUrl().getUrl());
            }
        }

        // These calls are given the bare host rather than the stored https address, and still find
        // and delete the bookmark.
        assertTrue(HistoryDao.existsBookmarkUrl("home.example.com"));
        HistoryDao.deleteBookmarksByUrl("home.example.com");
        assertFalse(HistoryDao.existsBookmarkUrl("home.example.com"));

        // addBookmark returns the new row's id, which the update, read and delete calls use.
        int id = HistoryDao.addBookmark("Site", "https://site.com/x");
        HistoryDao.updateBookmark(id, "Renamed", "https://site.com/y");
        assertEquals("Renamed", HistoryDao.getBookmarkById(id).getTitle());
        HistoryDao.deleteBookmark(id);
        assertNull(HistoryDao.getBookmarkById(id));
    }

    @Test
    public void importedBookmarkInAFolderWithAnApostropheIsKept() {
        // Both the folder and the address contain an apostrophe, SQL's string quote, and both must
        // be stored unchanged.
        ArrayList<ImportBookBean> imported = new Gson().fromJson(
                "[{'folder':\"Tom's\",'title':'Game','url':\"https://en.wikipedia.org/wiki/Ender's_Game\"}]",
                new TypeToken<ArrayList<ImportBookBean>>() { }.getType());
        HistoryDao.importBookmarks(imported);

        List<LocalkBookMarkBean> list = HistoryDao.getBookmarkList();
        assertEquals(1, list.size());
        assertEquals("Tom's", list.get(0).getUrl().getTypeName());
        assertEquals("https://en.wikipedia.org/wiki/Ender's_Game", list.get(0).getUrl().getUrl());
    }

    @Test
    public void bookmarkFoldersAreUniqueByNameAndListedOldestFirst() {
        // Names are unique: a second B returns 0. A with 100 is listed before B with 200 although
        // it was added later, so the listing follows that stored value.
        int b = CollectTypeDao.addCollectType(new CollectTypeBean(0, "B", "", "200"));
        assertEquals(0, CollectTypeDao.addCollectType(new CollectTypeBean(0, "B", "", "300")));
        CollectTypeDao.addCollectType(new CollectTypeBean(0, "A", "", "100"));
        ArrayList<CollectTypeBean> folders = CollectTypeDao.listCollectTypes();
        assertEquals(2, folders.size());
        assertEquals("A", folders.get(0).getName());
        assertEquals("B", folders.get(1).getName());

        assertEquals(b, CollectTypeDao.findOrInsertTag("B"));
        CollectTypeDao.updateCollectName(String.valueOf(b), "B2");
        assertEquals("B2", CollectTypeDao.getCollectNameById(String.valueOf(b)));
        CollectTypeDao.deleteCollectType(b);
        // A deleted folder's name reads back as an empty string, not null.
        assertEquals("", CollectTypeDao.getCollectNameById(String.valueOf(b)));
    }

    /**
     * Fills a download row from the task id, address, status and name; every other field is fixed,
     * including 1000 as the fourth argument.
     */
    private static DownloadV2Bean download(String taskid, String url, String status, String name) {
        return new DownloadV2Bean(0, taskid, "10", 1000, url, "ua", "2048", "/sdcard/" + name,
                status, name, "", "https://page.com", "0");
    }

    @Test
    public void downloadsStoreDataUrlsByHashAndSettleUnknownTasks() {
        DownloadDao dao = new DownloadDao(app);
        String data = "data:video/mp4;base64,AAAAGGZ0eXBtcDQy";
        dao.addDownload(download("7", data, "running", "clip.mp4"));
        // A data: address is stored by its MD5, so a lookup by the raw address finds nothing and a
        // lookup by Md5Utils.getMd5 of it does.
        assertNull(dao.getDownloadByUrl(data));
        assertEquals("clip.mp4", dao.getDownloadByUrl(Md5Utils.getMd5(data)).getName());

        // a row is updated by its own id: the app's rows are read from the store
        DownloadV2Bean changed = dao.getDownloadByTaskId(7);
        changed.setStatus("taskStop");
        changed.setName("clip2.mp4");
        dao.updateDownload(changed);
        DownloadV2Bean stored = dao.getDownloadByTaskId(7);
        assertEquals("clip2.mp4", stored.getName());
        assertEquals("taskStop", stored.getStatus());
        // hasDownloadName matches part of the name regardless of case: CLIP2 finds clip2.mp4.
        assertTrue(dao.hasDownloadName("CLIP2"));
        assertFalse(dao.hasDownloadName("movie"));

        // A task the downloader no longer knows is shown as finished, not stuck.
        ArrayList<DownloadV2Bean> listed = dao.listDownloads();
        assertEquals(1, listed.size());
        assertEquals("taskComplete", listed.get(0).getStatus());
        // Such a task also reads back as 100 percent.
        assertEquals("100", listed.get(0).getPercent());

        DownloadDao.deleteDownloadById(stored.getId());
        assertTrue(dao.listDownloads().isEmpty());

        // the latest download is the one of the latest date
        dao.addDownload(download("8", "https://v.com/old.mp4", "taskComplete", "old.mp4"));
        dao.addDownload(new DownloadV2Bean(0, "9", "10", 2000, "https://v.com/new.mp4", "ua", "2048",
                "/sdcard/new.mp4", "taskComplete", "new.mp4", "", "https://page.com", "0"));
        assertEquals("new.mp4", dao.getLatestDownload().getName());
    }

    @Test
    public void adWhitelistAddCheckDelete() {
        AdWhiteDao dao = new AdWhiteDao(app);
        // insertIfAbsent returns a positive row id for a new host and 0 for one already stored.
        assertTrue(dao.insertIfAbsent("news.com") > 0);
        assertEquals(0, dao.insertIfAbsent("news.com"));
        assertEquals(1, dao.getAll().size());
        assertTrue(dao.getAllUrls().contains("news.com"));
        AdWhiteDao.deleteByUrl("news.com");
        assertFalse(dao.getAllUrls().contains("news.com"));
    }

    @Test
    public void savedLoginsAreOnePerHost() {
        // A second save for a.com replaces the detail, md5 and extra of the first row instead of
        // adding a row.
        int id = AccountDao.save(new AccountBean(0, "enc1", "a.com", "x1", "d1", "m1"));
        assertEquals("x1", AccountDao.findByHost("a.com").getExtra());
        AccountDao.save(new AccountBean(0, "enc2", "a.com", "x2", "d2", "m2"));
        assertEquals(1, AccountDao.getAll().size());
        AccountBean saved = AccountDao.findByHost("a.com");
        assertEquals("enc2", saved.getDetail());
        assertEquals("m2", saved.getMd5());
        assertEquals("x2", saved.getExtra());
        assertNull(AccountDao.findByHost("b.com"));
        // Deleting by the first save's id removes a.com's row, so the replacing save kept that id.
        AccountDao.deleteById(String.valueOf(id));
        assertNull(AccountDao.findByHost("a.com"));
    }

    @Test
    public void userScriptsUpsertByNetworkIdAndMd5() {
        JSFromNetBean js = new JSFromNetBean();
        // The network id 42 comes back as the row's uid, and Jsdefault "0" as its extra.
        js.setId(42);
        js.setJsname("Dark");
        js.setJsconttent("body{}");
        js.setJsdefault("0");
        js.setMd5("m1");
        MySptDao.upsertFromNet(js);
        MySptBean got = MySptDao.getByMd5("m1");
        assertEquals(42, got.getUid());
        assertEquals("Dark", got.getDetail().getJsname());
        assertEquals("0", got.getExtra());

        // A new version from the server replaces the row of the same script.
        js.setMd5("m2");
        MySptDao.upsertFromNet(js);
        assertNull(MySptDao.getByMd5("m1"));
        assertEquals(1, MySptDao.getAll().size());

        // Extra is set to "1" by the current md5, m2, and read back by uid 42.
        MySptDao.updateExtraByMd5("m2", "1");
        assertEquals("1", MySptDao.getByUid(42).getExtra());
        JSFromNetBean edit = new JSFromNetBean();
        edit.setMd5("m2");
        edit.setJsname("Darker");
        edit.setJsconttent("html{}");
        // updateInfo finds the row by md5 and changes the name and content, while the stored
        // Jsdefault stays "0" although the edit leaves it unset.
        MySptDao.updateInfo(edit);
        MySptBean edited = MySptDao.getByUid(42);
        assertEquals("Darker", edited.getDetail().getJsname());
        assertEquals("html{}", edited.getDetail().getJsconttent());
        assertEquals("0", edited.getDetail().getJsdefault());

        // A local script is keyed by its md5.
        JSFromNetBean local = new JSFromNetBean();
        local.setJsname("Local");
        // Local scripts carry uid -1. Two upserts with md5 m3 leave one row whose extra is the
        // later "1", beside the network row: two rows in all.
        MySptDao.upsert(new MySptBean(0, -1, local, "m3", "0", "t"));
        MySptDao.upsert(new MySptBean(0, -1, local, "m3", "1", "t"));
        assertEquals(2, MySptDao.getAll().size());
        assertEquals("1", MySptDao.getByMd5("m3").getExtra());

        // Deleting md5 m2 removes the network script, leaving only the local one.
        MySptDao.deleteByMd5("m2");
        assertNull(MySptDao.getByUid(42));
        assertEquals(1, MySptDao.getAll().size());
    }

    @Test
    public void elementBlockRulesCollectPerHost() {
        // Names for one host are gathered in one row, joined with commas: #ad and .banner give
        // "#ad,.banner", and the repeated .banner is not added.
        assertTrue(DomBlockDao.addDomBlock("a.com", "#ad") > 0);
        DomBlockDao.addDomBlock("a.com", ".banner");
        // a name the host already has is not added again
        DomBlockDao.addDomBlock("a.com", ".banner");
        DomBlockDao.addDomBlock("b.org", ".popup");
        assertEquals("[{\"id\":1,\"host\":\"a.com\",\"name\":\"#ad,.banner\"}]",
                new Gson().toJson(DomBlockDao.listDomBlocksByHost("a.com")));
        assertEquals(2, DomBlockDao.listDomBlocks().size());
        // Removing by page address falls back to the page's host.
        DomBlockDao.deleteDomBlockByHost("https://a.com/page?x=1");
        assertTrue(DomBlockDao.listDomBlocksByHost("a.com").isEmpty());
        assertEquals(1, DomBlockDao.listDomBlocks().size());
    }

    @Test
    public void collectedCardsKeepTheirDataAsGiven() {
        // The escaped quotes in the data must come back unchanged, and a blank CardEntity still
        // reads back as a non-null extra.
        NewCollectDao.insert(new NewCollectBean(0, new CardEntity(), "https://a.com/\"card\""));
        ArrayList<NewCollectBean> cards = NewCollectDao.getAll();
        assertEquals(1, cards.size());
        assertEquals("https://a.com/\"card\"", cards.get(0).getData());
        assertNotNull(cards.get(0).getExtra());
    }

    @Test
    public void playerResumesFromTheSavedPositionWhateverTheToken() {
        PlayerHistoryDao.addHistory("Ep1", "https://v.com/a.m3u8?sign=1", "https://page.com/1");
        PlayerHistoryDao.addHistory("Other", "https://v.com/a.m3u8?sign=2", "https://page.com/2");
        PlayerHistoryDao.addHistory("Local", "content://media/1", "");
        assertEquals(1, count(PlayerHistoryDao.getAll()));
        assertEquals(1, count(PlayerHistoryDao.search("Ep1")));

        assertEquals(0L, (long) PlayerHistoryDao.getPosition("https://v.com/a.m3u8"));
        PlayerHistoryDao.updatePosition("https://v.com/a.m3u8?sign=3#t", 600000, 4200);
        assertEquals(4200L, (long) PlayerHistoryDao.getPosition("https://v.com/a.m3u8"));
        assertEquals(0L, (long) PlayerHistoryDao.getPosition("https://v.com/b.m3u8"));
    }

    @Test
    public void launcherIconsKeepTheirTitleStyleAndOrder() {
        // The first icon reads back the short title B and the image bd5 without being given
        // either; the icon with an empty title reads back a fixed fallback title.
        BookmarkDao.insertBookmark("Baidu", "https://www.baidu.com/s");
        BookmarkDao.insertBookmark("", "https://x.com");
        ArrayList<LauncherIconBean> icons = BookmarkDao.getAll();
        assertEquals(2, icons.size());
        LauncherIconBean icon = icons.get(0);
        assertEquals("Baidu", icon.getTitle().getTitle());
        assertEquals("B", icon.getTitle().getStitle());
        assertEquals("bd5", icon.getTitle().getImg());
        assertEquals("未定义", icons.get(1).getTitle().getTitle());

        // A styled icon is stored whole and read back with its style.
        icon.getTitle().setImg("red").setColorbg(7);
        // setImg returns the title object, so setColorbg is chained onto it before the whole icon
        // is updated.
        BookmarkDao.update(icon);
        LauncherIconBean styled = BookmarkDao.getAll().get(0);
        assertEquals("red", styled.getTitle().getImg());
        assertEquals(7, styled.getTitle().getColorbg());
        // "default" icons store the plain title, so the style falls back.
        styled.setDate("default").getTitle().setTitle("Renamed");
        BookmarkDao.update(styled);
        assertEquals("bd5", BookmarkDao.getAll().get(0).getTitle().getImg());
        assertEquals("Renamed", BookmarkDao.getAll().get(0).getTitle().getTitle());

        // Dragging icons saves the new order in place of the old one.
        ArrayList<LauncherIconBean> order = new ArrayList<>(Arrays.asList(
                new LauncherIconBean().setId(5).setUrl("u5"), new LauncherIconBean().setId(3).setUrl("u3")));
        // After clear, only the reversed list is kept: id 3 first, then 5, each with its url in
        // the type field.
        LauncherIconPosDao.saveAll(order);
        LauncherIconPosDao.clear();
        java.util.Collections.reverse(order);
        LauncherIconPosDao.saveAll(order);
        List<LauncherIconPosBean> saved = LauncherIconPosDao.getAll();
        assertEquals(2, saved.size());
        assertEquals(3, saved.get(0).getLinkid());
        assertEquals("u3", saved.get(0).getType());
        assertEquals(5, saved.get(1).getLinkid());
    }

    private static MiniProgramEvent program(int id, String name) {
        MiniProgramEvent event = new MiniProgramEvent();
        event.setId(id);
        event.setName(name);
        event.setUrl("https://app" + id + ".com");
        return event;
    }

    @Test
    public void miniProgramsAreOnePerServiceIdNewestFirst() throws Exception {
        // Saving service id 9 again with place 2 replaces the Maps row, so two programs remain,
        // with Maps2 first as the newest.
        MiniProgramDao.save(program(9, "Maps"), 1);
        pause();
        MiniProgramDao.save(program(10, "Mail"), 1);
        pause();
        MiniProgramDao.save(program(9, "Maps2"), 2);
        ArrayList<MiniProgramLists> programs = MiniProgramDao.getAllPrograms();
        assertEquals(2, programs.size());
        assertEquals("Maps2", programs.get(0).getMiniProgramEvent().getName());
        assertEquals(2, programs.get(0).getPlace());
        // Deleting service 9 leaves only the event with id 10.
        MiniProgramDao.deleteByServiceId(9);
        assertEquals(1, MiniProgramDao.getAllEvents().size());
        assertEquals(10, MiniProgramDao.getAllEvents().get(0).getId());
    }

    @Test
    public void searchHistoryKeepsOneEntryPerTermNewestFirst() throws Exception {
        // A repeated term moves to the front and null is ignored: kotlin, java, kotlin gives
        // kotlin then java.
        SearchHistoryStore store = new SearchHistoryStore(app);
        store.saveSearch("kotlin");
        pause();
        store.saveSearch("java");
        pause();
        store.saveSearch("kotlin");
        store.saveSearch(null);
        assertEquals(Arrays.asList("kotlin", "java"), store.getSearchKeywords(10, null));
        // The first argument caps the count, so 1 keeps only kotlin.
        assertEquals(Arrays.asList("kotlin"), store.getSearchKeywords(1, null));
        assertEquals("java", store.getRecentSearches().get(1).getName());
        // A term never saved has a time of 0.
        assertEquals(0L, store.getSearchTime("scala"));

        // deleteByData is given java's saved time and removes that term by its timestamp.
        store.deleteByData(store.getSearchTime("java"));
        assertEquals(Arrays.asList("kotlin"), store.getSearchKeywords(10, null));
        store.clearAll();
        assertTrue(store.getRecentSearches().isEmpty());
    }
}
