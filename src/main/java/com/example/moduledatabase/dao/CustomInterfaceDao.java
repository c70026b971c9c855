/*
 * Static access to the custom_interface table (_id, name, url) through the DatabaseHelper
 * singleton obtained from the application instance. queryAll hands an open cursor to the caller,
 * insert stores a URL alone, getLastId reads the first column of the last row, and deleteById and
 * updateRecord first query by _id with a bound argument before writing.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.database.DatabaseHelper;
import com.norvanex.modulebase.globalvariable.BaseApplication;

public class CustomInterfaceDao {

    //数据库帮助类
    private static DatabaseHelper dbHelper;
    static String tableName = "custom_interface";
    private static String[] columns = new String[]{"_id",
            "name",
            "url"};

    public CustomInterfaceDao(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(ctx);
        }
    }

    //获取可写database实例
    private static synchronized SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }


    /**
     * The caller owns the returned cursor and must close it; it is null only when no database was
     * returned.
     */
    public static Cursor queryAll() {
        SQLiteDatabase db = getDatabase();
        Cursor tempCursor = null;
        if (db != null) {
            tempCursor = db.query(tableName, columns, null, null,
                    null, null, null);
        }
        return tempCursor;
    }

    public static void insert(String url) {
        SQLiteDatabase db = getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("url", url);
        long r = db.insert(tableName, null, cv);
    }


    /**
     * When a row with this id exists, adds a new row with question, result and collect values; the
     * matched row itself is left unchanged, and nothing happens when the id is absent.
     */
    public static void updateRecord(String id, String question, String result, String collect) {
        String where = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        SQLiteDatabase db = getDatabase();
        Cursor mCursor = db.query(tableName, columns, where, whereArgs,
                null, null, null);
        boolean recordExists = false;
        if (mCursor != null) {
            recordExists = mCursor.moveToFirst();
            mCursor.close();
        }
        if (recordExists) {
            ContentValues cv = new ContentValues();
            cv.put("question", question);
            cv.put("result", result);
            cv.put("collect", collect);
            db.insert(tableName, null, cv);
        }
    }

    public static String getLastId() {
        String lastId = "";
        SQLiteDatabase db = getDatabase();
        //取 custom_interface 表的最后一行
        Cursor mCursor = db.rawQuery("select * from " + tableName + " limit 1 offset (select count(*) - 1  from " + tableName + ")", null);
        if (mCursor != null && mCursor.moveToFirst()) {
            lastId = mCursor.getString(0);
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return lastId;
    }

    /**
     * Deletes only after the query finds the row; an unknown id does nothing.
     */
    public static void deleteById(String id) {
        SQLiteDatabase db = getDatabase();
        String where = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};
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
}
