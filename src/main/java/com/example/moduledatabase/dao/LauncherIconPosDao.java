/*
 * Keeps launcher icon placements in the homeappPlcae table: each row links an icon id (linkid) and
 * a type value to a slot index (pos). saveAll appends one row per list entry with pos equal to its
 * list index and never deletes, so saving the same list twice without clear leaves two rows per
 * icon. getAll reads every row back through queryAll into LauncherIconPosBean objects, and
 * getPosByHost returns the pos of the last row matching a host.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconPosBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class LauncherIconPosDao {

    //数据库帮助类
    private static DatabaseHelper dbHelper;
    static String tableName = "homeappPlcae";
    private static String[] columns = new String[]{"_id",
            "linkid",
            "type",
            "pos"
    };

    public LauncherIconPosDao(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(ctx);
        }
    }

    //获取可写database实例
    private static synchronized SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }

    /**
     * Returns the pos of the last matching row as a string, or "-1" when nothing matches or the
     * query throws.
     */
    public static String getPosByHost(String host) {
        try {
            String where = "HOST = ?";
            String[] whereArgs = new String[]{String.valueOf(host)};
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                Cursor mCursor = db.query(tableName, columns, where, whereArgs,
                        null, null, null);

                try {
                    if (mCursor != null && mCursor.moveToLast()) {
                        return mCursor.getString(3);
                    }
                } finally {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-1";

    }

    //存储数据库内容
    public static void saveAll(ArrayList<LauncherIconBean> dataSourceList_sc) {
        try {
            SQLiteDatabase db = getDatabase();
            // Each insert is separate, so a failure part-way leaves the earlier rows stored and
            // the rest skipped.
            for (int i = 0; i < dataSourceList_sc.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(columns[1], dataSourceList_sc.get(i).getId());
                // The type column receives the bean's URL.
                cv.put(columns[2], dataSourceList_sc.get(i).getUrl());
                // Slot index equals list position, e.g. the third bean in the list gets pos 2.
                cv.put(columns[3], i);//Pos
                long r = db.insert(tableName, null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only after the query finds the row; an unknown id does nothing.
     */
    public static void deleteById(int id) {
        SQLiteDatabase db = getDatabase();
        String where = "_id = '" + id + "'";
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
     * The caller must close the returned cursor; it is null when the query throws.
     */
    public static Cursor queryAll() {
        Cursor tempCursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            tempCursor = db.query(tableName, columns, null, null,
                    null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempCursor;
    }


    /**
     * Reads columns by position: 0 id, 1 linkid, 2 type, 3 pos; an empty table or a failure
     * returns what has been collected so far.
     */
    public static List<LauncherIconPosBean> getAll() {
        List<LauncherIconPosBean> local_data_list = new ArrayList<>();
        Cursor mCursor = null;
        try {
            mCursor = queryAll();
            if (mCursor != null && mCursor.moveToFirst()) {
                do{
                    LauncherIconPosBean bookMaekBean = new LauncherIconPosBean();
                    bookMaekBean.setId(mCursor.getInt(0));
                    bookMaekBean.setLinkid(mCursor.getInt(1));
                    bookMaekBean.setType(mCursor.getString(2));
                    bookMaekBean.setPos(mCursor.getInt(3));
                    local_data_list.add(bookMaekBean);
                }while(mCursor.moveToNext());
                mCursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return local_data_list;
    }


    /**
     * Removes every row, leaving the table empty for a fresh saveAll.
     */
    public static void clear() {
        SQLiteDatabase db = getDatabase();
        db.delete(tableName, null, null);
    }
}
