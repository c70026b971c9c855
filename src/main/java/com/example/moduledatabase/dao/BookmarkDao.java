/*
 * Reads and writes bookmark rows in the lc_collects table through static methods that share one
 * lazily created DatabaseHelper and its writable database. getAll turns each row into a
 * LauncherIconBean whose title column may hold either a JSON-encoded LauncherIconTitleBean or
 * plain text, and update writes the title back in one of those two forms depending on the bean's
 * date field. The two insert methods stamp the row with the current time in milliseconds and
 * derive a favicon address from the URL's scheme and host. The constructor only seeds the shared
 * helper; getDatabase can also build it from the application instance, so the static methods work
 * without an instance.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.sql.model.BookmarkItem;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;
import java.util.Date;

public class BookmarkDao {

    //数据库帮助类
    private static DatabaseHelper dbHelper;
    static String tableName = "lc_collects";
    /**
     * Order matters: getAll reads by position (0 id, 1 title, 2 URL, 3 date) and the write methods
     * use columns[1] to columns[3], so reordering this array changes what each index means.
     */
    private static String[] columns = new String[]{"_id",
            "TITLE",
            "URL",
            "DATE"
    };

    /**
     * Only the first context passed in is kept; later constructions leave the existing helper
     * untouched.
     */
    public BookmarkDao(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(ctx);
        }
    }

    //获取可写database实例
    private static synchronized SQLiteDatabase getDatabase() {
        // Creates the helper from the application instance when no constructor ran first.
        if(dbHelper==null){
            dbHelper= new DatabaseHelper(BaseApplication.getInstance());
        }
        return dbHelper.getWritableDatabase();
    }

    //读取数据库内容
    public static ArrayList<LauncherIconBean> getAll() {
        // Read once before the loop; it becomes the title colour of every row whose title is plain
        // text.
        int mcolorTextf = SettingsStore.getFontsColor();
        ArrayList<LauncherIconBean> dataSourceList_sc = new ArrayList();
        Cursor tempCursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            tempCursor = db.query(tableName, columns, null, null,
                    null, null, null);
            // On an empty table moveToFirst returns false and the empty list is returned.
            if (tempCursor != null && tempCursor.moveToFirst()) {
                do{
                    LauncherIconBean appmap = new LauncherIconBean();
                    appmap.setId(tempCursor.getInt(0));//_id
                    appmap.setUrl(tempCursor.getString(2));
                    appmap.setDate(tempCursor.getString(3));
                    String s_Title = tempCursor.getString(1);
                    // A null or empty title gets a placeholder, so substring(0,1) below always has
                    // a first character to take.
                    if(TextUtils.isEmpty(s_Title))
                        s_Title = "未定义";
                    LauncherIconTitleBean launcherIconTitleBean;
                    try {
                        // A plain-text title either makes Gson throw (handled in the catch) or
                        // yields null (handled here); both paths build the same default bean with
                        // the whole text as title and its first character as short title, e.g.
                        // "News" gives short title "N".
                        launcherIconTitleBean = new Gson().fromJson(s_Title,LauncherIconTitleBean.class);
                        if (launcherIconTitleBean == null)
                        {
                            launcherIconTitleBean = new LauncherIconTitleBean();
                            launcherIconTitleBean.setTitle(s_Title);
                            launcherIconTitleBean.setStitle(s_Title.substring(0,1));
                            launcherIconTitleBean.setColorbg(0);
                            launcherIconTitleBean.setColortitle(mcolorTextf);
                            launcherIconTitleBean.setColorstitle(-1);
                            launcherIconTitleBean.setImg("bd5");
                            launcherIconTitleBean.setMode(0);
                        }
                        else
                        {
                            launcherIconTitleBean.getColorbg();
                        }
                    }
                    catch (Exception e)
                    {
                        //标题不是 JSON 时按纯文本标题处理
                        launcherIconTitleBean = new LauncherIconTitleBean();
                        launcherIconTitleBean.setTitle(s_Title);
                        launcherIconTitleBean.setStitle(s_Title.substring(0,1));
                        launcherIconTitleBean.setColorbg(0);
                        launcherIconTitleBean.setColortitle(mcolorTextf);
                        launcherIconTitleBean.setColorstitle(-1);
                        launcherIconTitleBean.setImg("bd5");
                        launcherIconTitleBean.setMode(0);
                    }
                    appmap.setTitle(launcherIconTitleBean);
                    dataSourceList_sc.add(appmap);
                }while (tempCursor.moveToNext());
            }
        }catch (Exception e){
            // Any failure ends the loop; rows already read are still returned.
            e.printStackTrace();
        } finally {
            if (tempCursor != null) {
                tempCursor.close();
            }
        }

        return dataSourceList_sc;
    }
    /**
     * Returns only the title and URL of the row with this _id, or null when none matches; the
     * title comes back raw, so it may still be JSON text.
     */
    public static BookmarkItem getBookmark(long id) {
        BookmarkItem gd = null;
        String where = "_id = " + id;
        SQLiteDatabase db = getDatabase();
        Cursor mCursor = db.query(tableName, columns, where, null,
                null, null, null);
        if (mCursor != null) {
            boolean recordExists = mCursor.moveToFirst();
            if (recordExists) {
                String title = mCursor.getString(mCursor.getColumnIndex(columns[1]));
                String url = mCursor.getString(mCursor.getColumnIndex(columns[2]));
                gd = new BookmarkItem(title, url);
            }
            mCursor.close();
            mCursor = null;
        }
        return gd;
    }

    /**
     * Deletes only after a query finds the row; an unknown id does nothing.
     */
    public static void deleteById(long id) {
        SQLiteDatabase db = getDatabase();
        String where = "_id = " + id;
        Cursor mCursor = db.query(tableName, columns, where, null,
                null, null, null);

        if (mCursor != null) {
            boolean recordExists = mCursor.moveToFirst();
            if (recordExists) {
                db.delete(tableName, where, null);
            }
            mCursor.close();
        }
    }
    /**
     * A date of "default" stores just the title string as plain text; any other date stores the
     * whole title bean as JSON, which getAll parses back. The DATE column itself is not written
     * here.
     */
    public static void update(LauncherIconBean mextra) {
        SQLiteDatabase db = getDatabase();
        String where = "_id = " + mextra.getId();
        ContentValues cv = new ContentValues();
        if(TextUtils.equals(mextra.getDate(), "default"))
        {
            cv.put(columns[1], mextra.getTitle().getTitle());
        }
        else
        {
            cv.put(columns[1], new Gson().toJson(mextra.getTitle()));
        }
        cv.put(columns[2], mextra.getUrl());
        long r = db.update(tableName, cv, where, null);
    }

    /**
     * Same body as insertBookmark: title, URL, current time in milliseconds and a derived favicon
     * URL.
     */
    public static synchronized void insertBookmarkWithFavicon(String title, String url) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put(columns[1], title);
        values.put(columns[2], url);
        // DATE holds epoch milliseconds; updateDate later overwrites it with another long, as
        // text.
        values.put(columns[3], new Date().getTime());
        String newurl2 = url;
        String head = "";
        if ((newurl2).contains("http://")) {
            newurl2 = newurl2.replace("http://", "");
            head = "http://";
        } else if ((newurl2).contains("https://")) {
            newurl2 = newurl2.replace("https://", "");
            head = "https://";
        }
        newurl2 = newurl2.trim();
        if (newurl2.contains("/")) {
            newurl2 = newurl2.substring(0, newurl2.indexOf("/"));
        }
        newurl2 = head + newurl2 + "/favicon.ico";
        values.put("FAVICON", newurl2);
        db.insert(tableName, null, values);
    }
    public static synchronized void insertBookmark(String title, String url) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put(columns[1], title);
        values.put(columns[2], url);
        values.put(columns[3], new Date().getTime());
        String newurl2 = url;
        String head = "";
        if ((newurl2).contains("http://")) {
            newurl2 = newurl2.replace("http://", "");
            head = "http://";
        } else if ((newurl2).contains("https://")) {
            newurl2 = newurl2.replace("https://", "");
            head = "https://";
        }
        newurl2 = newurl2.trim();
        if (newurl2.contains("/")) {
            newurl2 = newurl2.substring(0, newurl2.indexOf("/"));
        }
        newurl2 = head + newurl2 + "/favicon.ico";
        values.put("FAVICON", newurl2);
        db.insert(tableName, null, values);
    }
    /**
     * Overwrites DATE of the row with this id, e.g. l = 12345 stores "12345"; an unknown id
     * updates nothing.
     */
    public static void updateDate(int id, long l) {
        SQLiteDatabase db = getDatabase();
        String where = "_id = " + id;
        ContentValues cv = new ContentValues();
        cv.put(columns[3], "" + l);
        long r = db.update(tableName, cv, where, null);
    }
}
