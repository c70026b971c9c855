/*
 * Stores per-host account records in the "account" SQLite table and reads them back as AccountBean
 * objects. Every static method opens the shared writable database through getDatabase, so callers
 * can use them without creating an instance. HOST is the lookup key: findByHost reads by it, and
 * save rewrites the rows whose HOST matches or inserts a new row when none does.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.AccountBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;

public class AccountDao {
    static String tableName = "account";

    public enum MatchType {
        DOM,
        URL,
        HOST
    }

    private static DatabaseHelper dbHelper;
    /**
     * getAll and findByHost read these columns by index (0 _id, 1 DETAIL, 2 HOST, 3 MD5, 4 EXTRA,
     * 5 DATA), so reordering this array changes which field each bean receives.
     */
    private static String[] columns = {"_id", "DETAIL", "HOST", "MD5", "EXTRA", "DATA"};

    public AccountDao(Context ctx) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(ctx);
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


    public static ArrayList<AccountBean> getAll() {
        ArrayList<AccountBean> list = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            Cursor c = db.query(tableName, columns, null, null, null, null, null);
            // Walking from the last row back to the first gives a list in the reverse of the
            // query's row order; an empty table yields an empty list.
            if (c != null && c.moveToLast()) {
                do {
                    // The bean constructor takes MD5 last, so column 3 is passed after EXTRA (4)
                    // and DATA (5).
                    AccountBean bean = new AccountBean(c.getInt(0), c.getString(1),
                            c.getString(2), c.getString(4), c.getString(5), c.getString(3));
                    list.add(bean);
                } while (c.moveToPrevious());
            }
            if (c != null) {
                c.close();
            }
        }
        return list;
    }


    public static AccountBean findByHost(String host) {
        SQLiteDatabase db = getDatabase();
        String selection = "HOST = ?";
        String[] selectionArgs = {String.valueOf(host)};
        AccountBean bean = null;
        if (db != null) {
            Cursor c = db.query(tableName, columns, selection, selectionArgs, null, null, null);
            // Each pass overwrites bean, so when several rows share the host the result is the
            // cursor's first row; no match or no database gives null.
            if (c != null && c.moveToLast()) {
                do {
                    bean = new AccountBean(c.getInt(0), c.getString(1),
                            c.getString(2), c.getString(4), c.getString(5), c.getString(3));

                } while (c.moveToPrevious());
                c.close();
                return bean;
            }
            if (c != null) {
                c.close();
            }
        }
        return bean;


    }


    public static int save(AccountBean bean) {
        SQLiteDatabase db = getDatabase();

        String whereClause = "HOST = ?";
        String[] whereArgs = {String.valueOf(bean.getHost())};

        // The query only decides whether this is an insert or an update for the host.
        Cursor cursor = db.query(tableName, columns, whereClause, whereArgs, null, null, null);
        boolean rowExists;
        if (cursor != null && cursor.moveToFirst()) {
            rowExists = true;
        } else {
            rowExists = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (!rowExists) {
            ContentValues values = new ContentValues();
            values.put("DETAIL", bean.getDetail());
            values.put("HOST", bean.getHost());
            values.put("MD5", bean.getMd5());
            values.put("EXTRA", bean.getExtra());
            values.put("DATA", bean.getData());
            // The new row id cast to int, or -1 when SQLite rejects the insert.
            long flag = db.insert(tableName, null, values);
            return (int) flag;
        } else {
            ContentValues values = new ContentValues();
            values.put("DETAIL", bean.getDetail());
            values.put("MD5", bean.getMd5());
            values.put("EXTRA", bean.getExtra());
            values.put("DATA", bean.getData());
            // HOST stays out of the values because it is the match key; every row with this host
            // is rewritten, and the result is the count of changed rows rather than a row id.
            long flag = db.update(tableName, values, whereClause, whereArgs);
            return (int) flag;
        }
    }


    public static void deleteById(String id) {
        SQLiteDatabase db = getDatabase();

        // id goes into the SQL as text, so it must be the plain numeric id; the delete runs only
        // after the query finds a match.
        String whereClause = "_id = " + id;

        Cursor cursor = db.query(tableName, columns, whereClause, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                db.delete(tableName, whereClause, null);
            }
            cursor.close();
        }
    }


}
