/*
 * Stores block entries (URL, type, date) in the greatblock table through the DatabaseHelper
 * singleton. getAll walks the cursor from last to first, so the list comes back in reverse of the
 * query's row order. insertIfAbsent adds a row only when no row has the same URL, and deleteByUrl
 * removes rows whose URL equals either the given URL or the host that UrlUtils.getHost derives
 * from it.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.GreatBlockBean;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;

public class GreatBlockDao {

    //数据库帮助类
    private static DatabaseHelper dbHelper;
    static String tableName = "greatblock";
    private static String[] columns = new String[]{"_id",
            "URL", "TYPE", "DATE"};

    public GreatBlockDao(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(ctx);
        }
    }

    //获取可写database实例
    private static synchronized SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }


    //从数据库数据获取数据
    public static ArrayList<GreatBlockBean> getAll() {
        int mid = 0;
        String URL = null;
        String date2 = null;
        int type = 0;
        ArrayList<GreatBlockBean> maps = new ArrayList<GreatBlockBean>();
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            Cursor mCursor = db.query(tableName, columns, null, null,
                    null, null, null);
            // moveToLast followed by moveToPrevious yields rows newest-inserted first in the
            // default order; an empty table leaves the list empty.
            if (mCursor != null && mCursor.moveToLast()) {
                do {
                    mid = mCursor.getInt(0);
                    URL = mCursor.getString(1);
                    type = mCursor.getInt(2);
                    date2 = mCursor.getString(3);
                    GreatBlockBean geo = new GreatBlockBean(mid, URL,
                            type, date2);
                    maps.add(geo);
                } while (mCursor.moveToPrevious());
            }
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return maps;
    }

    public static void deleteByUrl(String url) {
        SQLiteDatabase db = getDatabase();
        try {
            // Matching on the host as well lets an entry saved as a bare host be removed by a full
            // URL on that host.
            String host = UrlUtils.getHost(url);
            String where = "URL = ? OR URL = ?";
            String[] whereArgs = new String[]{String.valueOf(url), String.valueOf(host)};
            if (db != null) {
                Cursor mCursor = db.query(tableName, columns, where, whereArgs,
                        null, null, null);
                if (mCursor != null) {
                    boolean recordExists = mCursor.moveToFirst();
                    if (recordExists) {
                        db.delete(tableName, where, whereArgs);
                    }
                    mCursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 for a null or empty URL, the result of insert (new row id, or -1 if the insert
     * fails) when the URL is new, and 0 when the URL already exists or no database was returned.
     */
    public static int insertIfAbsent(GreatBlockBean blockBean) {
        if (TextUtils.isEmpty(blockBean.getUrl()))
            return -1;
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            String where = "URL = ?";
            String[] whereArgs = new String[]{blockBean.getUrl()};
            Cursor mCursor = db.query(tableName, columns, where, whereArgs,
                    null, null, null);
            boolean recordExists = false;
            if (mCursor != null) {
                recordExists = mCursor.moveToFirst();
            }
            mCursor.close();
            if (!recordExists) {
                ContentValues cv = new ContentValues();
                cv.put(columns[1], blockBean.getUrl());
                cv.put(columns[2], blockBean.getType());
                //封装多个记录，就是key-value
                cv.put(columns[3], blockBean.getDate());
                long r = db.insert(tableName, null, cv);
                return (int) r;
            }
        }
        return 0;
    }
}
