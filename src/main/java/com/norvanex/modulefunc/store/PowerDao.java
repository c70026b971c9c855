/*
 * Stores per-host permission choices in the power table, one row per host, with an integer for
 * each feature column from APP to TWO. Every write goes to SQLite and then calls
 * BrowserSettings.reloadPowerList. The status getters read only the list that BrowserSettings
 * holds, so a change made to the table without that reload stays invisible to them. A host with no
 * entry in that list reports ask for every feature.
 */
package com.norvanex.modulefunc.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.moduledatabase.database.DatabaseHelper;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;

import java.util.ArrayList;

public class PowerDao {

    /**
     * Set by the constructor only when null; queries use DatabaseHelper.getInstance instead of
     * this field.
     */
    private static DatabaseHelper dbHelper;
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_HOST = "HOST";
    public static final String COLUMN_TITLE = "TITLE";
    public static final String COLUMN_DATE = "DATE";
    public static final String COLUMN_APP = "APP";
    public static final String COLUMN_ALERT = "ALERT";
    public static final String COLUMN_VIDEO = "VIDEO";
    public static final String COLUMN_COPY = "COPY";
    public static final String COLUMN_OUT = "OUT";
    public static final String COLUMN_PACE = "PACE";
    public static final String COLUMN_DOWNLOAD = "DOWNLOAD";
    public static final String COLUMN_FIR = "FIR";
    public static final String COLUMN_TWO = "TWO";
    static String TABLE_NAME = "power";
    /**
     * getAll passes these to PowerBean by index: 0 is the id, 1 the host, 2 the title, and 3
     * onward are read as ints, DATE included.
     */
    private static String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_HOST, COLUMN_TITLE, COLUMN_DATE, COLUMN_APP, COLUMN_ALERT,
            COLUMN_VIDEO, COLUMN_COPY, COLUMN_OUT, COLUMN_PACE, COLUMN_DOWNLOAD, COLUMN_FIR, COLUMN_TWO};


    public PowerDao(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
    }

    private synchronized static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }


    public static ArrayList<PowerBean> getAll() {
        ArrayList<PowerBean> records = new ArrayList<>();
        SQLiteDatabase bookmarkDB = getDatabase();
        // Highest _id first, so the most recently inserted hosts lead the list.
        String ORDER = COLUMN_ID + " DESC";
        String WHERE = null;
        if (bookmarkDB != null) {
            Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, ORDER);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    PowerBean bn;
                    do {
                        bn = new PowerBean(cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getInt(3),
                                cursor.getInt(4),
                                cursor.getInt(5),
                                cursor.getInt(6),
                                cursor.getInt(7),
                                cursor.getInt(8),
                                cursor.getInt(9),
                                cursor.getInt(10),
                                cursor.getInt(11),
                                cursor.getInt(12));
                        records.add(bn);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Sets one feature column to v on the row with this id. column goes into the values as given,
     * so it must be one of the COLUMN_ names. An unknown id updates nothing, but the list is still
     * reloaded.
     */
    public static void updateColumn(int id, String column, int v) {
        SQLiteDatabase bookmarkDB = getDatabase();
        String WHERE = COLUMN_ID + " = " + id;
        ContentValues values = new ContentValues();
        values.put(column, v);
        bookmarkDB.update(TABLE_NAME, values, WHERE, null);
        // The reload keeps the cached list that the status getters read in step with the table.
        BrowserSettings.getInstance().reloadPowerList();
    }


    /**
     * Upsert keyed on the exact HOST text. The return value depends on the branch: the number of
     * rows changed for an update, the new row id for an insert, or -1 if the insert fails.
     */
    public static long saveOrUpdate(String host, String title, String column, int v) {

        String WHERE = "HOST = " + DatabaseUtils.sqlEscapeString(String.valueOf(host));
        SQLiteDatabase bookmarkDB = getDatabase();
        Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, null);
        boolean recordExists;
        if (cursor != null && cursor.moveToFirst()) {
            recordExists = true;
        } else {
            recordExists = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        long nRow = 0;

        ContentValues values = new ContentValues();
        values.put(COLUMN_HOST, host);
        // When the ignore mode is anything other than 0, the title is stored as its MD5 hash
        // instead of the plain text.
        values.put(COLUMN_TITLE, com.norvanex.modulefunc.activitys.BaseApplication.getInstance().getIgnoreMode() == 0 ? title : Md5Utils.md5(title));
        // DATE is written as whole seconds since the epoch, as a string; integer division drops
        // the remainder, e.g. 12,345 ms is stored as 12.
        values.put(COLUMN_DATE, System.currentTimeMillis() / 1000 + "");
        // Only the named column is set. On update the other feature columns keep their values, and
        // on insert they are left to the table's defaults.
        values.put(column, v);
        if (recordExists) {
            nRow = bookmarkDB.update(TABLE_NAME, values, WHERE, null);
        } else {
            nRow = bookmarkDB.insert(TABLE_NAME, null, values);
        }

        BrowserSettings.getInstance().reloadPowerList();
        return nRow;
    }


    /**
     * Reads the cached list, not the table. The first entry whose host equals the argument exactly
     * decides the result; TextUtils.equals also treats two nulls as equal. Otherwise it returns
     * ask.
     */
    public static PowerBean.Status getCopyStatus(String host) {
        ArrayList<PowerBean> powerSettle = BrowserSettings.getInstance().getPowerList();
        for (PowerBean item : powerSettle) {
            if (TextUtils.equals(item.getHost(), host)) {
                return item.getCopyStatus();
            }
        }
        return PowerBean.Status.ask;
    }

    /**
     * Same cached lookup as getCopyStatus, returning the matching entry's getFirStatus.
     */
    public static PowerBean.Status getFirStatus(String host) {
        ArrayList<PowerBean> powerSettle = BrowserSettings.getInstance().getPowerList();
        for (PowerBean item : powerSettle) {
            if (TextUtils.equals(item.getHost(), host)) {
                return item.getFirStatus();
            }
        }
        return PowerBean.Status.ask;
    }

    public static PowerBean.Status getAlertStatus(String host) {
        ArrayList<PowerBean> powerSettle = BrowserSettings.getInstance().getPowerList();
        for (PowerBean item : powerSettle) {
            if (TextUtils.equals(item.getHost(), host)) {
                return item.getAlertStatus();
            }
        }
        return PowerBean.Status.ask;
    }

    /**
     * Same cached lookup, returning getPaceStatus; a host missing from the list gives ask.
     */
    public static PowerBean.Status getPaceStatus(String host) {
        ArrayList<PowerBean> powerSettle = BrowserSettings.getInstance().getPowerList();
        for (PowerBean item : powerSettle) {
            if (TextUtils.equals(item.getHost(), host)) {
                return item.getPaceStatus();
            }
        }
        return PowerBean.Status.ask;
    }

    public static PowerBean.Status getAppStatus(String host) {
        ArrayList<PowerBean> powerSettle = BrowserSettings.getInstance().getPowerList();
        for (PowerBean item : powerSettle) {
            if (TextUtils.equals(item.getHost(), host)) {
                return item.getAppStatus();
            }
        }
        return PowerBean.Status.ask;
    }

    public static PowerBean.Status getOutStatus(String host) {
        ArrayList<PowerBean> powerSettle = BrowserSettings.getInstance().getPowerList();
        for (PowerBean item : powerSettle) {
            if (TextUtils.equals(item.getHost(), host)) {
                return item.getOutStatus();
            }
        }
        return PowerBean.Status.ask;
    }

    /**
     * The status for leaving the site through an outside link, the OUT column.
     */
    public static PowerBean.Status getStatus(String host) {
        return getOutStatus(host);
    }

    /**
     * Same cached lookup, returning getVideoStatus from the first exact host match.
     */
    public static PowerBean.Status getVideoStatus(String host) {
        ArrayList<PowerBean> powerSettle = BrowserSettings.getInstance().getPowerList();
        for (PowerBean item : powerSettle) {
            if (TextUtils.equals(item.getHost(), host)) {
                return item.getVideoStatus();
            }
        }
        return PowerBean.Status.ask;
    }

    public static PowerBean.Status getDownloadStatus(String host) {
        ArrayList<PowerBean> powerSettle = BrowserSettings.getInstance().getPowerList();
        for (PowerBean item : powerSettle) {
            if (TextUtils.equals(item.getHost(), host)) {
                return item.getDownloadStatus();
            }
        }
        return PowerBean.Status.ask;
    }

    /**
     * Same cached lookup, returning getTwoStatus; no match gives ask.
     */
    public static PowerBean.Status getTwoStatus(String host){
        ArrayList<PowerBean> powerSettle = BrowserSettings.getInstance().getPowerList();
        for (PowerBean item : powerSettle) {
            if (TextUtils.equals(item.getHost(), host)) {
                return item.getTwoStatus();
            }
        }
        return PowerBean.Status.ask;
    }




    /**
     * Empties the table and reloads, so every host then falls back to ask.
     */
    public static void clearAll() {
        SQLiteDatabase bookmarkDB = getDatabase();
        int i = bookmarkDB.delete(TABLE_NAME, null, null);
        BrowserSettings.getInstance().reloadPowerList();
    }

    /**
     * The list is reloaded even when no row had this id.
     */
    public static void deleteById(int id) {
        SQLiteDatabase bookmarkDB = getDatabase();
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
                int i = bookmarkDB.delete(TABLE_NAME, WHERE, null);
            }
            cursor.close();
        }
        BrowserSettings.getInstance().reloadPowerList();
    }
}
