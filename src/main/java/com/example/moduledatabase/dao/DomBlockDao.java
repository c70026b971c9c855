/*
 * Stores per-host entries in the "domblock" table, each with an _id, a HOST and a NAME that can
 * hold several names joined by commas. Unlike the DAOs that use DatabaseHelper.getInstance,
 * openDatabase uses the static helper. It creates that helper from the application instance when
 * no constructor has run, and it returns null if opening throws. addDomBlock merges a name into
 * the first row whose HOST contains the given host. deleteDomBlockByHost retries with the host
 * parsed from a URL. getLastTranslateId reads a different table, translate_history.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.database.DatabaseHelper;
import com.norvanex.modulebase.beans.HostFromNetBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DomBlockDao {
    private static DatabaseHelper helper;
    static String tableName = "domblock";
    /**
     * Cursor indexes: 0 is _id, 1 is HOST and 2 is NAME.
     */
    private static String[] columns = {
            "_id", "HOST", "NAME",
    };

    public DomBlockDao(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }

    }

    /**
     * Any exception from creating the helper or opening the database is printed, and null is
     * returned. Callers that check for null then skip their work.
     */
    private static synchronized SQLiteDatabase openDatabase() {
        SQLiteDatabase d = null;
        try {
            if (helper == null) {
                helper = new DatabaseHelper(BaseApplication.getInstance());
            }
            d = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * Matches HOST exactly and returns rows in cursor order. The list is empty when nothing
     * matches or the database is null.
     */
    public static ArrayList<HostFromNetBean> listDomBlocksByHost(String host) {
        ArrayList<HostFromNetBean> domBlocks = new ArrayList<>();
        SQLiteDatabase database = openDatabase();

        String CONDITION = "HOST = ?";
        if (database != null) {
            Cursor cursor = database.query(tableName, columns, CONDITION,
                    new String[]{String.valueOf(host)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HostFromNetBean domBlock = new HostFromNetBean();
                        domBlock.setId(cursor.getInt(0));
                        domBlock.setHost(cursor.getString(1));
                        domBlock.setName(cursor.getString(2));
                        domBlocks.add(domBlock);
                    } while (cursor.moveToNext());
                }
                cursor.close();

            }
        }

        return domBlocks;

    }


    /**
     * Walks the rows from last to first, so the list is in reverse of the query's row order.
     */
    public static ArrayList<HostFromNetBean> listDomBlocks() {
        ArrayList<HostFromNetBean> domList = new ArrayList<>();
        SQLiteDatabase database = openDatabase();
        if (database != null) {
            Cursor cursor = database.query(tableName, columns, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    do {
                        HostFromNetBean domBlock = new HostFromNetBean();
                        domBlock.setId(cursor.getInt(0));
                        domBlock.setHost(cursor.getString(1));
                        domBlock.setName(cursor.getString(2));
                        domList.add(domBlock);
                    } while (cursor.moveToPrevious());
                }
                cursor.close();
            }
        }
        ArrayList<HostFromNetBean> returnList = new ArrayList<>();
        return domList;
    }

    /**
     * Returns 0 when an existing row matched, whether or not the name was added, and otherwise
     * returns the id of a newly inserted row. Only the first row returned by the LIKE query is
     * considered.
     */
    public static int addDomBlock(String host, String name) {
        SQLiteDatabase database = openDatabase();

        String CONDITION = "HOST like ?";
        // With % on both sides, LIKE matches any HOST containing host, and SQLite's LIKE ignores
        // ASCII case. "example.com" therefore also matches a row for "sub.example.com".
        String[] args = {"%" + host + "%"};
        Cursor cursor = database.query(tableName, columns, CONDITION, args, null, null, null);
        boolean exist = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exist = true;
            }
        }
        if (exist) {
                // Column 2 is NAME, so this checks whether NAME already contains the name. If it
                // does, nothing changes and 0 is returned.
                String orihost = cursor.getString(2);
                // The test is a substring check, so adding "a" to a NAME of "ab" counts as already
                // present.
                if (orihost.contains(name)) {
                    cursor.close();
                    return 0;
                } else {
                    ContentValues contentValues = new ContentValues();
                    // Appends with a comma: a NAME of "a" plus name "b" becomes "a,b".
                    String newHost = cursor.getString(2) + "," + name;
                    contentValues.put("NAME", newHost);
                    // Updates only the first matching row, selected by its _id.
                    database.update(tableName, contentValues, "_id = ?",
                            new String[]{String.valueOf(cursor.getInt(0))});
                    cursor.close();
                    return 0;
            }
        }

        // No HOST contained the host, so a new row is inserted. insert returns -1 on failure, and
        // that is cast and returned.
        ContentValues contentValues = new ContentValues();
        contentValues.put("HOST", host);
        contentValues.put("NAME", name);
        long id = database.insert(tableName, null, contentValues);
        cursor.close();
        return (int) id;
    }

    /**
     * position is used as the row _id and quoted into the clause, so 5 gives "_id ='5'". HOST and
     * NAME are both replaced, but only when that row exists.
     */
    public static void updateDomBlock(int position, String host, String name) {
        SQLiteDatabase database = openDatabase();
        String CONDITION = "_id ='" + position + "'";
        Cursor cursor = database.query(tableName, columns, CONDITION, null, null, null, null);
        boolean exist = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exist = true;
            }
        }
        if (exist) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("HOST", host);
            contentValues.put("NAME", name);
            database.update(tableName, contentValues, CONDITION, null);
        }
        if (cursor != null) {
            cursor.close();
        }

    }

    public static void deleteDomBlockByHost(String host) {
        SQLiteDatabase database = openDatabase();
        String CONDITION = "HOST" + " = ?";
        String[] args = {String.valueOf(host)};
        Cursor cursor = database.query(tableName, columns, CONDITION, args, null, null, null);
        boolean exist = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exist = true;
            }
        }
        // The cursor is closed before the delete, so no cursor stays open across the write.
        if (cursor != null) {
            cursor.close();
        }
        if (exist) {
            database.delete(tableName, CONDITION, args);
        }else{
            // 未找到时按 URL 中的主机名再删一次
            try {
                URL mURL = new URL(host);
                String newHost = mURL.getHost();
                String CONDITION2 = "HOST = ?";
                String[] args2 = {String.valueOf(newHost)};
                Cursor cursor2 = database.query(tableName, columns, CONDITION2, args2, null, null, null);
                boolean exist2 = false;
                if (cursor2 != null) {
                    if (cursor2.moveToFirst()) {
                        exist2 = true;
                    }
                }
                if (cursor2 != null) {
                    cursor2.close();
                }
                if (exist2) {
                    database.delete(tableName, CONDITION2, args2);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Replaces only HOST of the row with this _id; NAME is left unchanged.
     */
    public static void updateDomBlockHost(String id, String question) {
        String CONDITION = "_id" + " = ?";
        SQLiteDatabase database = openDatabase();
        Cursor cursor = database.query(tableName, columns, CONDITION,
                new String[]{String.valueOf(id)}, null, null, null);
        boolean exist = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exist = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (exist) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("HOST", question);
            database.update(tableName, contentValues, CONDITION, new String[]{String.valueOf(id)});
        }


    }

    /**
     * Works on translate_history, not on domblock. Returns column 0 of that table's last row as
     * text, or "" when no row comes back.
     */
    public static String getLastTranslateId() {
        String id = "";
        SQLiteDatabase database = openDatabase();
        // 取 translate_history 的最后一行
        Cursor cursor = database.rawQuery("select * from translate_history limit 1 offset (select count(*) - 1  from translate_history)", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getString(0);
            }
            cursor.close();
        }
        return id;
    }


    /**
     * The int id is concatenated into the clause; the delete runs only after the row is found.
     */
    public static void deleteDomBlockById(int _id) {
        SQLiteDatabase database = openDatabase();
        String CONDITION = "_id" + " = " + _id;
        Cursor cursor = database.query(tableName, columns, CONDITION, null, null, null, null);
        if (cursor != null) {
            boolean exist = false;
            if (cursor.moveToFirst()) {
                exist = true;
            }
            if (exist) {
                database.delete(tableName, CONDITION, null);
            }
            cursor.close();
        }
    }

    /**
     * Deletes every row in the domblock table.
     */
    public static void clearDomBlocks() {
        SQLiteDatabase database = openDatabase();
        database.delete(tableName, null, null);
    }

}
