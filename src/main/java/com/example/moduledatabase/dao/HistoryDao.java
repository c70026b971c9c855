/*
 * Reads and writes browser bookmarks ("collects"), page history ("historys") and movie playback
 * history ("movies_history") in the shared SQLite database, going through getDatabase for each
 * call. Bookmark URL cells hold either a plain url or a single-quoted JSON object naming a folder;
 * importBookmarks and folderEntryJson write that form and getBookmarkList turns it back into
 * CollectDetailBean through Gson. Bookmark DATE is stored in seconds while history and movie DATE
 * are in milliseconds, so the time-based deletes compare against millisecond values. Methods that
 * return a Cursor hand ownership to the caller, who must close it.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.AboutHistoryItem;
import com.example.moduledatabase.sql.model.BookmarkItem;
import com.example.moduledatabase.sql.model.CollectDetailBean;
import com.example.moduledatabase.sql.model.CollectTypeBean;
import com.example.moduledatabase.sql.model.ImportBookBean;
import com.example.moduledatabase.sql.model.LocalkBookMarkBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UpdateFragmentBook;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryDao {

    private static DatabaseHelper dbHelper;
    static String historyTable = "historys";
    static String collectsTable = "collects";
    static String resideTipsTable = "reside_tips";
    static String movieHistoryTable = "movies_history";
    /**
     * getHistorySuggestions and getBookmarkList read by index: 1 TITLE, 2 URL, 4 DATE.
     */
    private static String[] defaultColumns = {"_id", "TITLE", "URL", "FAVICON", "DATE"};
    /**
     * miyue holds the key passed to addMovieHistory and POSITION the playback position.
     */
    private static String[] movieColumns = {"_id", "TITLE", "URL", "DATE", "miyue", "POSITION"};
    private static String[] titleUrlDateColumns = {"_id", "TITLE", "URL", "DATE"};


    public enum HistoryKind {
        STOCK,
        INTERNAL
    }

    public HistoryDao(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(ctx);
        }
    }


    /**
     * Entries are handled one at a time in list order, and each is inserted through
     * insertBookmark, so no refresh events are posted during the import.
     */
    public static void importBookmarks(ArrayList<ImportBookBean> json_array) {
        // Entries inside a folder are stored as a JSON string holding the folder id, folder name and url
        for (int i = 0; i < json_array.size(); i++) {
            if (!TextUtils.isEmpty(json_array.get(i).getFolder())) {
                Log.e("导入书签", json_array.get(i).getFolder() + "::" + json_array.get(i).getUrl());
                // findOrInsertTag gives -1 when no usable folder id comes back, and the else
                // branch then creates the folder through addCollectType and uses the id that call
                // returns.
                int idBByTagName = CollectTypeDao.findOrInsertTag(json_array.get(i).getFolder());
                if (idBByTagName != -1) {
                    String typeInfo = folderEntryJson(idBByTagName, json_array.get(i).getFolder(), json_array.get(i).getUrl());
                    HistoryDao.insertBookmark(json_array.get(i).getTitle(), typeInfo);

                } else {
                    CollectTypeBean collectTypeBean = new CollectTypeBean(0, json_array.get(i).getFolder(), "", "" + System.currentTimeMillis());
                    idBByTagName = CollectTypeDao.addCollectType(collectTypeBean);
                    String typeInfo = folderEntryJson(idBByTagName, json_array.get(i).getFolder(), json_array.get(i).getUrl());
                    HistoryDao.insertBookmark(json_array.get(i).getTitle(), typeInfo);
                }

            } else {
                HistoryDao.insertBookmark(json_array.get(i).getTitle(), json_array.get(i).getUrl());
            }
        }
    }


    /**
     * Example: type 3, name Tech, url a.com gives {'type':3,'name':'Tech','url':'a.com'}; single
     * quotes are accepted when getBookmarkList parses it with Gson.
     */
    private static String folderEntryJson(int type, String name, String url) {
        return "{'type':" + type + ",'name':'" + quoteEntryValue(name) + "','url':'" + quoteEntryValue(url) + "'}";
    }

    /**
     * Escapes a value put between single quotes in a folder entry, so an apostrophe in a folder
     * name or url does not end the string.
     */
    public static String quoteEntryValue(String value) {
        // Backslashes are doubled before apostrophes are escaped; in the other order the backslash
        // added before each apostrophe would be doubled as well. Example: O'Neil becomes O\'Neil.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Removes history rows older than 30 days. The shared database stays open, since other
     * callers may still be using it.
     */
    public static void deleteExpiredHistory() {
        SQLiteDatabase db = getDatabase();
        try {
            try {
                // 30 days ago, computed in float precision
                float x = System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000f;

                // DATE in this table is in milliseconds (addHistory stores Date.getTime()),
                // matching the unit of x.
                String whereClause = "DATE < " + x;

                Cursor cursor = db.query(historyTable, defaultColumns, whereClause, null, null, null, null);
                if (cursor != null) {
                    // The delete runs only when at least one row is older than the cutoff; query
                    // or delete errors are printed and swallowed.
                    if (cursor.moveToFirst()) {
                        db.delete(historyTable, whereClause, null);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // The shared database is left open for other callers.
        }
    }

    /**
     * Unlike the other members this is an instance method. LIKE with % on both sides matches the
     * fixed text anywhere in the title, and every such bookmark is removed.
     */
    public void deleteBookmarksByTitle() {
        try {
            SQLiteDatabase db = getDatabase();

            String whereClause = "TITLE like '%雨见阅读%'";

            Cursor cursor = db.query(collectsTable, defaultColumns, whereClause, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    db.delete(collectsTable, whereClause, null);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the DatabaseHelper singleton with the application context on every call;
     * synchronized so only one thread at a time goes through the lookup.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(BaseApplication.getInstance());
        return dbHelper.getWritableDatabase();
    }

    // Bookmark
    public static Cursor getBookmarkCursor() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sort = "DATE DESC";
            // Newest first, since bookmark DATE holds epoch seconds; null if the query throws, and
            // the caller must close the cursor.
            cursor = db.query(collectsTable, defaultColumns, null, null, null, null, sort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }


    public static boolean existsBookmarkUrl(String url) {
        try {
            String whereClause = "URL like ?";
            String[] whereArgs = {"%" + url + "%"};

            SQLiteDatabase db = getDatabase();
            if (db != null) {
                Cursor c = db.query(collectsTable, defaultColumns, whereClause, whereArgs, null, null, null);
                // moveToLast only tests whether any row matched.
                if (c != null && c.moveToLast()) {
                    c.close();
                    return true;
                }
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static List<LocalkBookMarkBean> getBookmarkList() {

        List<LocalkBookMarkBean> local_data_list = new ArrayList<>();
        try {
            Cursor mCursor = getBookmarkCursor();

            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    try {
                        LocalkBookMarkBean bookMaekBean = new LocalkBookMarkBean();
                        bookMaekBean.setId("" + mCursor.getInt(0));
                        bookMaekBean.setTitle(mCursor.getString(1));
                        String url = mCursor.getString(2);
                        Log.e("getBookmarkLists", bookMaekBean.getTitle() + "::" + url);
                        if (!TextUtils.isEmpty(url)) {
                            CollectDetailBean collectDetailBean;
                            // Folder entries written by importBookmarks start with "{"; any other
                            // value is a plain url wrapped with folder id -1 and an empty name.
                            if (url.startsWith("{")) {
                                collectDetailBean = new Gson().fromJson(url, CollectDetailBean.class);
                            } else {
                                collectDetailBean = new CollectDetailBean(-1, "", url);
                            }
                            bookMaekBean.setUrl(collectDetailBean);
                            bookMaekBean.setDate(mCursor.getString(4));
                            // Rows with an empty URL are skipped, and an exception on one row,
                            // such as unparsable JSON, drops only that row.
                            local_data_list.add(bookMaekBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (mCursor.moveToNext());
            }
            if (mCursor != null) {
                mCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return local_data_list;
    }


    public static BookmarkItem getBookmarkById(long id) {
        SQLiteDatabase db = getDatabase();
        BookmarkItem bookmarkItem = null;
        try {

            String whereClause = "_id = " + id;

            Cursor cursor = db.query(collectsTable, defaultColumns, whereClause, null, null, null, null);
            if (cursor != null) {
                // Returns null when no bookmark has this id or the query fails; FAVICON and DATE
                // are not read.
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex("TITLE"));
                    String url = cursor.getString(cursor.getColumnIndex("URL"));
                    bookmarkItem = new BookmarkItem(name, url);
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookmarkItem;
    }

    public static void deleteBookmark(long id) {

        try {
            SQLiteDatabase db = getDatabase();
            String whereClause = "_id = " + id;
            Cursor cursor = db.query(collectsTable, defaultColumns, whereClause, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    db.delete(collectsTable, whereClause, null);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same substring LIKE as existsBookmarkUrl, so a single call may delete several
     * bookmarks.
     */
    public static void deleteBookmarksByUrl(String url) {

        try {
            SQLiteDatabase db = getDatabase();
            String whereClause = "URL like ?";
            String[] whereArgs = {"%" + url + "%"};
            Cursor cursor = db.query(collectsTable, defaultColumns, whereClause, whereArgs, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    db.delete(collectsTable, whereClause, whereArgs);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same insert as insertBookmark, followed by two EventBus posts so subscribers refresh the
     * bookmark views. Returns the row id cast to int, or -1 when the insert fails.
     */
    public static int addBookmark(String title, String url) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("TITLE", title);
        values.put("URL", url);

        String icon_url = AppUtils.getFaviconUrl(url);
        values.put("FAVICON", icon_url);
        // Bookmark DATE is in seconds, unlike history DATE.
        values.put("DATE", System.currentTimeMillis() / 1000);

        long flag = db.insert(collectsTable, null, values);
        EventBus.getDefault().post(new UpdateFragmentBook());
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.UPDATECOLLECT));
        return (int) flag;

    }


    /**
     * Inserts without posting events, for bulk use by importBookmarks.
     */
    public static int insertBookmark(String title, String url) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("TITLE", title);
        values.put("URL", url);

        String icon_url = AppUtils.getFaviconUrl(url);
        values.put("FAVICON", icon_url);
        values.put("DATE", System.currentTimeMillis() / 1000);

        long flag = db.insert(collectsTable, null, values);
        return (int) flag;

    }


    public static void duplicateBookmark(long id) {
        try {
            String whereClause = "_id = " + id;

            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.query(collectsTable, defaultColumns, whereClause, null, null, null, null);
            boolean rowExists;
            if (cursor != null && cursor.moveToFirst()) {
                rowExists = true;
            } else {
                rowExists = false;
            }
            // Copies TITLE, URL and FAVICON into a new row; DATE is not copied.
            if (rowExists) {
                ContentValues values = new ContentValues();
                values.put("TITLE", cursor.getString(cursor.getColumnIndex("TITLE")));
                values.put("URL", cursor.getString(cursor.getColumnIndex("URL")));
                values.put("FAVICON", cursor.getString(cursor.getColumnIndex("FAVICON")));
                db.insert(collectsTable, null, values);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateBookmark(long id, String newTitle, String newUrl) {
        try {

            String whereClause = "_id = " + id;
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.query(collectsTable, defaultColumns, whereClause, null, null, null, null);
            boolean rowExists;
            if (cursor != null && cursor.moveToFirst()) {
                rowExists = true;
            } else {
                rowExists = false;
            }
            // FAVICON is carried over from the existing row rather than derived from newUrl, and
            // DATE is left unchanged; an unknown id changes nothing.
            if (rowExists) {
                ContentValues values = new ContentValues();
                values.put("TITLE", newTitle);
                values.put("URL", newUrl);
                values.put("FAVICON", cursor.getString(cursor.getColumnIndex("FAVICON")));
                db.update(collectsTable, values, whereClause, null);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // History
    public static Cursor getHistoryCursor() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sort = "DATE DESC";
            cursor = db.query(historyTable, defaultColumns, null, null, null, null, sort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }


    /**
     * Returns at most five entries with distinct titles, newest first, among history rows whose
     * URL contains url.
     */
    public static ArrayList<AboutHistoryItem> getHistorySuggestions(String url) {


        ArrayList<AboutHistoryItem> res = new ArrayList<>();
        int count = 0;
        try {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getDatabase();
                String sort = "DATE DESC";
                String selection = "URL LIKE ? ";
                String[] selectionArgs = {"%" + url + "%"};
                cursor = db.query(historyTable, defaultColumns, selection, selectionArgs, null, null, sort);
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (cursor != null && cursor.moveToFirst()) {
                do {
                    boolean notadd = false;
                    String titles = cursor.getString(1);
                    for (int i = 0; i < res.size(); i++) {
                        // TextUtils.equals treats two null titles as equal, so at most one
                        // untitled row is kept.
                        if (TextUtils.equals(titles, res.get(i).getTitle())) {
                            notadd = true;
                        }
                    }
                    // The limit is checked before adding, so the loop stops at the row after the
                    // fifth kept one. Example: titles A, A, B, C, D, E, F give A, B, C, D, E.
                    if (count > 4) {
                        break;
                    }

                    if (!notadd) {
                        count++;
                        AboutHistoryItem bookmarkItem = new AboutHistoryItem(cursor.getLong(0), titles, cursor.getString(2), cursor.getString(4));
                        res.add(bookmarkItem);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Matches index anywhere in TITLE, newest first; null if the query throws, and the caller must
     * close the cursor.
     */
    public static Cursor searchHistory(String index) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            String sort = "DATE DESC";
            String selection = "TITLE LIKE ? ";
            String[] selectionArgs = {"%" + index + "%"};
            cursor = db.query(historyTable, defaultColumns, selection, selectionArgs, null, null, sort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public static void deleteMovieHistory(int id) {
        SQLiteDatabase db = getDatabase();
        String whereClause = "_id = " + id;
        Cursor cursor = db.query(movieHistoryTable, movieColumns, whereClause, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                db.delete(movieHistoryTable, whereClause, null);
            }
            cursor.close();
        }
    }

    /**
     * Exceptions are not caught here and reach the caller, who must close the returned cursor.
     */
    public static Cursor getMovieHistoryCursor() {

        SQLiteDatabase db = getDatabase();
        String sort = "DATE DESC";
        return db.query(movieHistoryTable, movieColumns, null, null, null, null, sort);
    }


    /**
     * Deletes every movie history row.
     */
    public static void clearMovieHistory() {
        SQLiteDatabase db = getDatabase();
        db.delete(movieHistoryTable, null, null);
    }


    public static void deleteHistory(long id) {
        SQLiteDatabase db = getDatabase();
        String whereClause = "_id = " + id;
        Cursor cursor = db.query(historyTable, defaultColumns, whereClause, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                db.delete(historyTable, whereClause, null);
            }
            cursor.close();
        }
    }

    /**
     * Stores TITLE, URL, a favicon guess and the current time in milliseconds; any error,
     * including a null url, is printed and swallowed. originalUrl is not stored.
     */
    public static void addHistory(String title, String url, String originalUrl) {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("TITLE", title);
            values.put("URL", url);


            String img_url = url;
            String head = "";
            if (img_url.startsWith("http")) {
                if (img_url.contains("http://")) {
                    img_url = img_url.replace("http://", "");
                    head = "http://";
                } else if (img_url.contains("https://")) {
                    img_url = img_url.replace("https://", "");
                    head = "https://";
                }
                img_url = img_url.trim();
                if (img_url.contains("/")) {
                    img_url = img_url.substring(0, img_url.indexOf("/"));
                }
                img_url = head + img_url + "/favicon.ico";
            } else {
                img_url = "";
            }

            values.put("FAVICON", img_url);
            values.put("DATE", new Date().getTime());
            db.insert(historyTable, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same row as addHistory, but exceptions propagate to the caller instead of being swallowed.
     */
    public static void insertHistory(String title, String url, String originalUrl) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("TITLE", title);
        values.put("URL", url);


        String img_url = url;
        String head = "";
        if (img_url.startsWith("http")) {
            if (img_url.contains("http://")) {
                img_url = img_url.replace("http://", "");
                head = "http://";
            } else if (img_url.contains("https://")) {
                img_url = img_url.replace("https://", "");
                head = "https://";
            }
            img_url = img_url.trim();
            if (img_url.contains("/")) {
                img_url = img_url.substring(0, img_url.indexOf("/"));
            }
            img_url = head + img_url + "/favicon.ico";
        } else {
            img_url = "";
        }

        values.put("FAVICON", img_url);
        values.put("DATE", new Date().getTime());
        db.insert(historyTable, null, values);

    }


    /**
     * Plain insert with the current time in milliseconds; exceptions reach the caller.
     */
    public static void addMovieHistory(String title, String url, String key, int position) {

        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("TITLE", title);
        values.put("URL", url);
        values.put("DATE", new Date().getTime());
        values.put("miyue", key);
        values.put("POSITION", position);
        db.insert(movieHistoryTable, null, values);
    }


    public static void deleteHistoryOlderThan(String prefHistorySize) {
        SQLiteDatabase db = getDatabase();
        // 90 days is used when prefHistorySize is null or not an integer.
        int historySize = 90;
        try {
            historySize = Integer.parseInt(prefHistorySize);
        } catch (NumberFormatException ignore) {
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The cutoff is local midnight today moved back historySize days. Example: "7" deletes
        // rows dated before midnight seven days ago, whatever the time of the call; "0" deletes
        // everything before today.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, -historySize);
        String whereClause = "DATE < " + calendar.getTimeInMillis();
        try {
            db.delete(historyTable, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes every history row; exceptions reach the caller.
     */
    public static void clearHistory() {
        SQLiteDatabase db = getDatabase();
        db.delete(historyTable, null, null);
    }


}
