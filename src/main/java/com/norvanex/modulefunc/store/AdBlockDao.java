/*
 * Stores ad-blocking rules in the adblockv2 SQLite table and keeps the in-memory AdBlocker rule
 * set in step on insert and on host deletion. Every method is static and opens the database
 * through the application-wide DatabaseHelper instance, so callers need not construct this class
 * first. The readers turn each row into an AdBlockBean from the seven columns in COLUMNS order.
 * insert skips a rule whose MD5 is already stored, and deleteByHost falls back from the raw string
 * to the host part of a URL.
 */
package com.norvanex.modulefunc.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.AdBlockBean;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.net.URL;
import java.util.ArrayList;

/**
 * 广告拦截规则DAO
 */

public class AdBlockDao {
    /**
     * Set by the constructor only when null; the query and write methods never read it and get
     * their database from DatabaseHelper.getInstance instead.
     */
    private static DatabaseHelper dbHelper;

    /**
     * Static, so each new instance overwrites the context stored by the one before; no method here
     * reads it.
     */
    private static Context context;
    static String TABLE_NAME = "adblockv2";
    /**
     * The readers pass these to AdBlockBean by index, so this order must match the constructor's
     * parameter order: 0 is _id, 2 is TYPE read as an int, and the rest are read as strings.
     */
    private static String[] COLUMNS = {"_id", "RULE", "TYPE", "HOST", "EXTRA", "DATE", "MD5"};

    /**
     * Chooses the TYPE value that getByHostAndMode filters on: DOM is 0, URL is 1 and HOST is 2.
     */
    public enum HostMatchMode {
        DOM, URL, HOST
    }




    public AdBlockDao(Context context) {
        this.context = context;
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
    }



    /**
     * The class-level lock covers only fetching the shared writable handle, not the queries that
     * callers then run on it.
     */
    private synchronized static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }

    public static ArrayList<AdBlockBean> getAll() {
        ArrayList<AdBlockBean> records = new ArrayList<>();
        SQLiteDatabase bookmarkDB = getDatabase();

        if (bookmarkDB != null) {
            // No selection and no ordering, so the row order is whatever SQLite yields.
            Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, null, null, null, null, null);

            if (cursor != null) {
                // The walk runs from the last row back to the first, so the list is in reverse
                // cursor order; an empty table leaves the list empty.
                if (cursor.moveToLast()) {
                    AdBlockBean bn;
                    do {
                        bn = new AdBlockBean(cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getInt(2),
                                cursor.getString(3),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getString(6));
                        records.add(bn);
                    } while (cursor.moveToPrevious());
                }
                cursor.close();
            }
        }
        return records;
    }

    public static ArrayList<AdBlockBean> getByHost(String host) {
        ArrayList<AdBlockBean> records = new ArrayList<>();
        SQLiteDatabase bookmarkDB = getDatabase();
        // sqlEscapeString quotes the host and doubles any inner quotes. String.valueOf turns a
        // null host into the text null, so a null argument matches rows whose HOST is that literal
        // word rather than SQL NULL.
        String WHERE = "HOST = " + DatabaseUtils.sqlEscapeString(String.valueOf(host));
        if (bookmarkDB != null) {
            Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, null);
            if (cursor != null) {
                // Same reverse walk as getAll; no matching rows gives an empty list.
                if (cursor.moveToLast()) {
                    AdBlockBean bn;
                    do {
                        bn = new AdBlockBean(cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getInt(2),
                                cursor.getString(3),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getString(6));
                        records.add(bn);
                    } while (cursor.moveToPrevious());
                }
            }
            cursor.close();
        }
        return records;
    }


    public static ArrayList<AdBlockBean> getByHostAndMode(String host, HostMatchMode type) {
        ArrayList<AdBlockBean> records = new ArrayList<>();
        SQLiteDatabase bookmarkDB = getDatabase();
        String WHERE = "HOST = " + DatabaseUtils.sqlEscapeString(String.valueOf(host));
        // HOST mode and a null mode both fall through to TYPE 2.
        if (type == HostMatchMode.DOM) {
            WHERE += "AND TYPE = 0";
        } else if (type == HostMatchMode.URL) {
            WHERE += "AND TYPE = 1";
        } else {
            WHERE += "AND TYPE = 2";
        }
        if (bookmarkDB != null) {
            Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, null);
            if (cursor != null) {
                // Unlike getAll and getByHost, this walks forward and keeps the cursor order.
                if (cursor.moveToFirst()) {
                    AdBlockBean bn;
                    do {
                        bn = new AdBlockBean(cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getInt(2),
                                cursor.getString(3),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getString(6));
                        records.add(bn);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        return records;
    }

    public static ArrayList<AdBlockBean> getUrlAndHostRules() {
        ArrayList<AdBlockBean> records = new ArrayList<>();
        SQLiteDatabase bookmarkDB = getDatabase();
        // Excludes TYPE 0, the DOM rules, and keeps every non-zero type.
        String WHERE = "TYPE <> 0";
        if (bookmarkDB != null) {
            Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    AdBlockBean bn;
                    do {
                        bn = new AdBlockBean(cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getInt(2),
                                cursor.getString(3),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getString(6));
                        records.add(bn);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        return records;
    }


    /**
     * Returns the new row id. It returns 0 when a rule with the same MD5 is already stored, and -1
     * (SQLite's insert failure value narrowed to int) when the row is rejected.
     */
    public static int insert(AdBlockBean bookMark) {
        int rowId;
        //---check if the rule already exists-----
        SQLiteDatabase bookmarkDB = getDatabase();
        // Duplicates are detected by the MD5 column alone, so two beans with different rule text
        // but equal MD5 values count as one rule.
        String WHERE = "MD5 = '" + bookMark.getMd5() + "'";
        Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, null);

        // Only whether a row exists matters here, so the cursor is closed before any write.
        boolean recordExists = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }

        if (!recordExists) {
            // The rule goes into the in-memory AdBlocker before the row is written, so it is
            // already active even if the insert below fails.
            AdBlocker.getInstance().addRule(bookMark.getRule());

            ContentValues values = new ContentValues();
            values.put("RULE", bookMark.getRule());
            values.put("TYPE", bookMark.getType());
            values.put("HOST", bookMark.getHost());
            values.put("EXTRA", bookMark.getExtre());
            values.put("DATE", bookMark.getDate());
            values.put("MD5", bookMark.getMd5());

            //---insert the record---
            long nRow = bookmarkDB.insert(TABLE_NAME, null, values);

            //---get the row id---
            rowId = (int) nRow;
        } else {
            // A duplicate leaves both the table and AdBlocker unchanged.
            rowId = 0;
        }

        return rowId;
    }


    /**
     * Empties the table only; rules already loaded into AdBlocker are not removed here.
     */
    public static void deleteAll() {
        SQLiteDatabase bookmarkDB = getDatabase();
        //---delete all records---
        int i = bookmarkDB.delete(TABLE_NAME, null, null);
    }

    public static void deleteByHost(String host) {
        SQLiteDatabase bookmarkDB = getDatabase();
        // AdBlocker receives the raw argument before any lookup, whether or not a row matches.
        AdBlocker.getInstance().removeRule(host);
        String WHERE = "HOST = " + DatabaseUtils.sqlEscapeString(String.valueOf(host));
        //---make sure record exists---
        boolean recordExists;
        Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            recordExists = true;
        } else {
            recordExists = false;
        }

        if (cursor != null) {
            cursor.close();
        }

        if (recordExists) {
            //---delete the record---
            int i = bookmarkDB.delete(TABLE_NAME, WHERE, null);

        } else {
            try {
                // new URL throws for text without a protocol, such as a bare ads.example.com. The
                // catch below logs it, and nothing is deleted on that path.
                URL mURL = new URL(host);
                String mhost = mURL.getHost();
                WHERE = "HOST = " + DatabaseUtils.sqlEscapeString(mhost);
                boolean recordExists2;
                Cursor cursor2 = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, null);
                if (cursor2 != null && cursor2.moveToFirst()) {
                    recordExists2 = true;
                } else {
                    recordExists2 = false;
                }
                if (cursor2 != null) {
                    cursor2.close();
                }

                if (recordExists2) {
                    int i = bookmarkDB.delete(TABLE_NAME, WHERE, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * The id is joined into the SQL text unquoted, so it must be a numeric string. The delete runs
     * only after a query finds the row; a missing id does nothing.
     */
    public static void deleteById(String id) {
        SQLiteDatabase bookmarkDB = getDatabase();
        //---make sure record exists---
        String WHERE = "_id = " + id;
        boolean recordExists;
        Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                recordExists = true;
            } else {
                recordExists = false;
            }
            if (recordExists) {
                //---delete the record---
                int i = bookmarkDB.delete(TABLE_NAME, WHERE, null);

            }

            cursor.close();
        }

    }


}
