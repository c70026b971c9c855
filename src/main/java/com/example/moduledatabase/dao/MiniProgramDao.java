/*
 * Persists MiniProgramEvent objects as JSON in the EXTRA column of minipv3, keyed by SERVICEID
 * (the event's id) together with a PLACE value and a DATE timestamp. save upserts: it queries by
 * SERVICEID, then updates the existing row or inserts a new one, refreshing DATE each time.
 * getAllPrograms orders by DATE ascending and walks backwards so the most recently saved come
 * first, wrapping each event with its row id and place; getAllEvents returns just the events in
 * reverse of the unordered query. Rows whose JSON parses to null are skipped in both.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.moduledatabase.sql.model.MiniProgramLists;
import com.google.gson.Gson;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;

public class MiniProgramDao {

    //数据库帮助类
    private static DatabaseHelper dbHelper;
    static String tableName = "minipv3";
    private static String[] columns = new String[]{"_id",  // 0
            "EXTRA",          //1
            "DATE",         //2
            "PLACE",
            "SERVICEID",
    };


    public MiniProgramDao(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(ctx);
        }
    }

    //获取可写database实例
    private static synchronized SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }


    public static ArrayList<MiniProgramLists> getAllPrograms() {
        ArrayList<MiniProgramLists> maps = new ArrayList<MiniProgramLists>();
        SQLiteDatabase db = getDatabase();
        // DATE is currentTimeMillis stored as text; text ordering matches numeric ordering while
        // every value has the same number of digits.
        String orderby = columns[2] + " ASC";//升序排列，倒序读取后最新添加的在最前面
        if (db != null) {
            Cursor mCursor = db.query(tableName, columns, null, null,
                    null, null, orderby);
            try {
            if (mCursor != null && mCursor.moveToLast()) {
                MiniProgramEvent miniProgramEvent;
                Gson gson = new Gson();
                do {
                    // Malformed JSON makes Gson throw; the exception leaves the method, and the
                    // finally block still closes the cursor.
                    miniProgramEvent = gson.fromJson(mCursor.getString(1), MiniProgramEvent.class);
                    if(miniProgramEvent!=null)
                    {
                        MiniProgramLists miniProgramLists = new MiniProgramLists();
                        miniProgramLists.setId(mCursor.getInt(0));
                        miniProgramLists.setMiniProgramEvent(miniProgramEvent);
                        miniProgramLists.setPlace(mCursor.getInt(3));
                        maps.add(miniProgramLists);
                    }

                } while (mCursor.moveToPrevious());
            }
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        return maps;
    }
    /**
     * Returns the new row id after an insert, the count of changed rows (normally 1, not an id)
     * after an update, and 0 when no database was returned or anything throws.
     */
    public static int save(MiniProgramEvent event, int place) {
        try {
            SQLiteDatabase db = getDatabase();
            if (db == null)
                return 0;
            // SERVICEID is matched against the event id, so saving the same event again updates
            // its single row instead of adding another.
            String where = columns[4] + " = " + event.getId();
            Cursor mCursor = db.query(tableName, columns, where, null,
                    null, null, null);
            boolean recordExists = false;
            if (mCursor != null) {
                recordExists = mCursor.moveToFirst();
            }
            ContentValues cv = new ContentValues();
            // Saving refreshes DATE, which moves the event to the front of getAllPrograms.
            cv.put(columns[2], (System.currentTimeMillis()+""));//date
            cv.put(columns[1], new Gson().toJson(event));
            cv.put(columns[3], place);
            cv.put(columns[4], event.getId());
            if (!recordExists) {
                long r = db.insert(tableName, null, cv);
                mCursor.close();
                return (int) r;
            }
            else
            {
                long r = db.update(tableName, cv,where, null);
                mCursor.close();
                return (int) r;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Deletes by SERVICEID, the event id, not by _id; nothing happens when no row matches.
     */
    public static void deleteByServiceId(int id) {
        SQLiteDatabase db = getDatabase();
        String where = columns[4] + " = " + id;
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


    public static ArrayList<MiniProgramEvent> getAllEvents() {
        ArrayList<MiniProgramEvent> maps = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            Cursor mCursor = db.query(tableName, columns, null, null,
                    null, null, null);
            try {
            if (mCursor != null && mCursor.moveToLast()) {
                MiniProgramEvent miniProgramEvent;
                Gson gson = new Gson();
                do {
                    miniProgramEvent = gson.fromJson(mCursor.getString(1), MiniProgramEvent.class);
                    if(miniProgramEvent!=null)
                    {
                        maps.add(miniProgramEvent);
                    }

                } while (mCursor.moveToPrevious());
            }
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
        return maps;
    }

    /**
     * Removes every row.
     */
    public static void clear() {
        SQLiteDatabase db = getDatabase();
        db.delete(tableName, null, null);
    }
}
