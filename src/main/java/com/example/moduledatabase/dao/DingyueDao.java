/*
 * Stores subscription beans in the "dingyue" table, one row per URL host as written by
 * saveDingyue. TITLE holds the host taken from the bean's URL, JSON holds the whole bean
 * serialized by Gson, and DATE holds a time in seconds. saveDingyue inserts or overwrites the row
 * for a host, and deleteDingyue removes it by deriving the same host. listDingyue rebuilds the
 * beans from JSON alone.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.DingyueBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;

public class DingyueDao {
    private static DatabaseHelper helper;
    static String tableName = "dingyue";
    /**
     * Cursor indexes: 0 is _id, 1 is TITLE, 2 is JSON and 3 is DATE.
     */
    private static String[] columns = {
            "_id",
            "TITLE",
            "JSON",
            "DATE",
    };

    public DingyueDao(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }

    }

    private static synchronized SQLiteDatabase openDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }


    /**
     * Rows are read from last to first, so the list comes out in reverse of the query's row order.
     * Each bean comes from the JSON column only; its id is forced to -1 and open is set to true,
     * so the row's _id is not carried over. A row whose JSON fails to parse, or parses to null so
     * that setId throws, is skipped.
     */
    public static ArrayList<DingyueBean> listDingyue() {
        ArrayList<DingyueBean> histories = new ArrayList<>();
        Gson gson = new Gson();
        SQLiteDatabase database = openDatabase();
        if (database != null) {
            Cursor cursor = database.query(tableName, columns, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    do {
                        String json = cursor.getString(2);
                        DingyueBean dingyueBean = null;
                        try {
                            dingyueBean = gson.fromJson(json, DingyueBean.class);
                            dingyueBean.setId(-1);
                            dingyueBean.setOpen(true);
                            histories.add(dingyueBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } while (cursor.moveToPrevious());
                }
                cursor.close();
            }
        }

        return histories;
    }


    /**
     * Returns the new row id after an insert, or the count of updated rows when the host already
     * has a row. Returns -1 if the database was not opened or the write threw. If getHost throws,
     * the database stays null and nothing is written.
     */
    public static int saveDingyue(DingyueBean orbean) {
        int rid = -1;

        String host = "";
        SQLiteDatabase database = null;
        try {
            host = UrlUtils.getHost(orbean.getUrl().getUrl());
            database = openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (database != null) {
            try {
                String CONDITION = "TITLE = ?";
                String[] args = {String.valueOf(host)};
                // Looks for an existing row with this host to choose between insert and update;
                // the cursor is closed before either write.
                Cursor cursor = database.query(tableName, columns, CONDITION, args, null, null, null);
                boolean exist = false;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        exist = true;
                    }
                    cursor.close();
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("TITLE", host);
                contentValues.put("JSON", new Gson().toJson(orbean));
                // Stores whole seconds since the epoch.
                contentValues.put("DATE", (Long) (System.currentTimeMillis() / 1000));
                if (!exist) {
                    long id = database.insert(tableName, null, contentValues);
                    rid = (int) id;
                } else {
                    // Every row with this TITLE gets the new JSON and DATE, and update returns how
                    // many rows changed.
                    rid = database.update(tableName, contentValues, CONDITION, args);
                }


            } catch (Exception e) {

            }
        }
        return rid;


    }

    /**
     * Derives the host the same way saveDingyue does, so it removes the row written for this
     * bean's URL host. Exceptions, such as from a null URL, are printed and ignored.
     */
    public static void deleteDingyue(DingyueBean dingyueBean) {
        try {
            String host = UrlUtils.getHost(dingyueBean.getUrl().getUrl());
            SQLiteDatabase database = openDatabase();
            String CONDITION = "TITLE" + " = ?";
            String[] args = {String.valueOf(host)};
            Cursor cursor = database.query(tableName, columns, CONDITION, args, null, null, null);
            if (cursor != null) {
                boolean exist = false;
                if (cursor.moveToFirst()) {
                    exist = true;
                }
                if (exist) {
                    database.delete(tableName, CONDITION, args);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes every row in the table.
     */
    public static void clearDingyue() {
        SQLiteDatabase database = openDatabase();
        database.delete(tableName, null, null);
    }


}
