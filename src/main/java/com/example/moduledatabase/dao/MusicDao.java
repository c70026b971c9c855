/*
 * Manages the musicv3 table of tracks (URL, name, optional local path and image, plus date, cookie
 * and class columns) through the DatabaseHelper singleton. The three insert methods each look for
 * a row with the same URL and insert only when there is none, filling progressively more columns;
 * they return the new row id, or -1 when the URL already exists or an error occurs. getAll reads
 * rows last to first into MusicBean objects, skipping any row whose construction throws. Updates
 * and deletes address rows by _id.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.MusicBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;

/**
 * 音乐表
 */

public class MusicDao {
    //数据库帮助类
    private static DatabaseHelper dbHelper;
    static String tableName = "musicv3";
    /**
     * getAll passes columns 0 to 7 to the MusicBean constructor in exactly this order, so
     * reordering here changes which field receives which value.
     */
    private static String[] columns = new String[]{"_id",  // 0
            "URL",          //1
            "DATE",         //2
            "COOKIE",
            "CLASS",
            "NAME",
            "LOCALPATH",
            "IMG"
    };

    public MusicDao(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(ctx);
        }
    }

    //获取可写database实例
    private static synchronized SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }


    //读取数据库内容
    public static ArrayList<MusicBean> getAll() {
        ArrayList<MusicBean> maps = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            Cursor mCursor = db.query(tableName, columns, null, null,
                    null, null, null);
            // Walking from the last row backwards returns rows newest-inserted first in the
            // default order.
            if (mCursor != null && mCursor.moveToLast()) {
                do {
                    try {
                        MusicBean bookmarkItem = new MusicBean(mCursor.getInt(0), mCursor.getString(1), mCursor.getString(2), mCursor.getString(3), mCursor.getString(4),
                                mCursor.getString(5), mCursor.getString(6), mCursor.getString(7));
                        maps.add(bookmarkItem);
                    } catch (Exception e) {

                    }
                } while (mCursor.moveToPrevious());
            }
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return maps;
    }

    /**
     * Stores URL and name only; DATE, COOKIE, CLASS, LOCALPATH and IMG are left to the table's
     * defaults.
     */
    public static int insertIfAbsent(String url, String name) {
        SQLiteDatabase db = getDatabase();
        try {
            String where = columns[1] + " = ?";
            String[] whereArgs = new String[]{String.valueOf(url)};
            Cursor mCursor = db.query(tableName, columns, where, whereArgs,
                    null, null, null);
            boolean recordExists = false;
            if (mCursor != null) {
                recordExists = mCursor.moveToFirst();
                mCursor.close();
            }
            if (!recordExists) {
                ContentValues cv = new ContentValues();
                cv.put(columns[1], url);
                cv.put(columns[5], name);
                long r = db.insert(tableName, null, cv);
                return (int) r;
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    /**
     * Like insertIfAbsent but also stores the local file path; an existing URL still returns -1
     * without updating its path.
     */
    public static int insertWithPath(String url, String name, String localPath) {
        SQLiteDatabase db = getDatabase();
        try {
            String where = columns[1] + " = ?";
            String[] whereArgs = new String[]{String.valueOf(url)};
            Cursor mCursor = db.query(tableName, columns, where, whereArgs,
                    null, null, null);
            boolean recordExists = false;
            if (mCursor != null) {
                recordExists = mCursor.moveToFirst();
                mCursor.close();
            }
            if (!recordExists) {
                ContentValues cv = new ContentValues();
                cv.put(columns[1], url);
                cv.put(columns[5], name);
                cv.put(columns[6], localPath);
                long r = db.insert(tableName, null, cv);
                return (int) r;
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    /**
     * Fullest variant: also stores the image value, with the same existing-URL check and -1
     * result.
     */
    public static int insertWithImage(String url, String name, String localPath, String img) {
        SQLiteDatabase db = getDatabase();
        try {
            String where = columns[1] + " = ?";
            String[] whereArgs = new String[]{String.valueOf(url)};
            Cursor mCursor = db.query(tableName, columns, where, whereArgs,
                    null, null, null);
            boolean recordExists = false;
            if (mCursor != null) {
                recordExists = mCursor.moveToFirst();
                mCursor.close();
            }
            if (!recordExists) {
                ContentValues cv = new ContentValues();
                cv.put(columns[1], url);
                cv.put(columns[5], name);
                cv.put(columns[6], localPath);
                cv.put(columns[7], img);
                long r = db.insert(tableName, null, cv);
                return (int) r;
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    /**
     * Deletes only after the query finds the row; an unknown id does nothing.
     */
    public static void deleteById(int id) {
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
     * 全面删除
     */
    public static void clear() {
        SQLiteDatabase db = getDatabase();
        db.delete(tableName, null, null);
    }

    /**
     * Sets LOCALPATH of the row with this id; an unknown id updates nothing.
     */
    public static void updateLocalPath(int id, String path) {
        SQLiteDatabase db = getDatabase();
        String where = "_id = " + id;
        ContentValues cv = new ContentValues();
        cv.put(columns[6], path);
        db.update(tableName, cv, where, null);
    }

    /**
     * Sets NAME of the row with this id; an unknown id updates nothing.
     */
    public static void updateName(int id, String name) {
        SQLiteDatabase db = getDatabase();
        String where = "_id = " + id;
        ContentValues cv = new ContentValues();
        cv.put(columns[5], name);
        db.update(tableName, cv, where, null);
    }
}
