/*
 * Keeps script records in the myspt table. Each row holds an id, a UID, a DETAIL column of JSON
 * from JSFromNetBean, an MD5, an EXTRA value and a DATA string. Writes are keyed in different
 * ways: upsertWithMd5, upsert and updateInfo match rows on MD5, upsertFromNet matches on UID, and
 * the updateExtra methods change only EXTRA by UID, MD5 or _id. Reads rebuild MySptBean objects by
 * parsing DETAIL with Gson and walking the cursor from the last row to the first. Every method is
 * static and gets the database from DatabaseHelper.getInstance on each call.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;

public class MySptDao {

    private static DatabaseHelper dbHelper;
    static String tableName = "myspt";

    /**
     * The order of this array fixes the indices used throughout the class: 0 is _id, 1 is UID, 2
     * is DETAIL, 3 is MD5, 4 is EXTRA and 5 is DATA.
     */
    private static String[] columns = new String[]{
            "_id",
            "UID",
            "DETAIL",
            "MD5",
            "EXTRA",
            "DATA"};


    public MySptDao(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

    }

    private synchronized static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }

    /**
     * Returns rows in the reverse of the query's order, because it starts at moveToLast and steps
     * back with moveToPrevious. The inner catch skips a row whose DETAIL fails to parse while the
     * other rows still load. The outer catch stops the read and returns whatever was collected so
     * far, which may be an empty list.
     */
    public static ArrayList<MySptBean> getAll() {
        ArrayList<MySptBean> list = new ArrayList();
        SQLiteDatabase dst = getDatabase();
        if (null != dst) {
            try {
                Cursor c = dst.query(tableName, columns, null, null, null, null, null);
                // On API 28 and later, the cursor gets a 5,000,000-byte window, built with the
                // CursorWindow constructor that takes a size. This size sets how much row data the
                // cursor can hold in one window.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                    CursorWindow cw = new CursorWindow("test", 5000000L);// 设置大小
                    AbstractWindowedCursor ac = (AbstractWindowedCursor) c;
                    ac.setWindow(cw);
                }
                if (c != null) {
                    if (c.moveToLast()) {
                        do {
                            try {
                                JSFromNetBean mySptBean= new Gson().fromJson(c.getString(2),JSFromNetBean.class);
                                MySptBean b = new MySptBean(c.getInt(0), c.getInt(1), mySptBean, c.getString(3), c.getString(4), c.getString(5));
                                list.add(b);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (c.moveToPrevious());
                    }
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    /**
     * Looks up rows by matchMD5 but writes the bean's own MD5, so a matched row can take a
     * different hash. UID is not written on either path. EXTRA takes the detail's jsdefault value,
     * and DATA takes the current epoch milliseconds as text. Returns the number of updated rows
     * when a match exists; otherwise returns the inserted row id, or -1 if the insert fails.
     * getDetail() must be non-null, because both branches call it.
     */
    public static int upsertWithMd5(MySptBean mySptBean, String matchMD5) {

        SQLiteDatabase dst = getDatabase();
        int result = 0;
        Log.e("download", new Gson().toJson(mySptBean));
//专门查md5
        String whereClause = "MD5 = ?";
        String[] whereArgs = new String[]{String.valueOf(matchMD5)};
        //先判断看是否有重复的
        Cursor cursor = dst.query(tableName, columns, whereClause, whereArgs, null, null, null);
        boolean exist = false;
        if (null != cursor && cursor.moveToFirst()) exist = true;
        cursor.close();
        ContentValues initialValues = new ContentValues();
        if (exist) {
            initialValues.put("DETAIL", new Gson().toJson(mySptBean.getDetail()));
            initialValues.put("MD5", mySptBean.getMd5());
            initialValues.put("EXTRA", mySptBean.getDetail().getJsdefault());
            initialValues.put("DATA", System.currentTimeMillis() + "");
            result = dst.update(tableName, initialValues, whereClause, whereArgs);
        } else {
            initialValues.put("DETAIL", new Gson().toJson(mySptBean.getDetail()));
            initialValues.put("MD5", mySptBean.getMd5());
            initialValues.put("EXTRA", mySptBean.getDetail().getJsdefault());
            initialValues.put("DATA", System.currentTimeMillis() + "");
            result = (int) dst.insert(tableName, null, initialValues);

        }


        return result;
    }

    /**
     * Matches on the bean's own MD5 and copies every field from the bean, including UID, EXTRA and
     * DATA as given. Returns the update count when the hash exists; otherwise returns the new row
     * id, or -1 if the insert fails.
     */
    public static int upsert(MySptBean mySptBean) {

        SQLiteDatabase dst = getDatabase();
        int result = 0;

//专门查md5
        String whereClause = "MD5 = ?";
        String[] whereArgs = new String[]{String.valueOf(mySptBean.getMd5())};
        //先判断看是否有重复的
        Cursor cursor = dst.query(tableName, columns, whereClause, whereArgs, null, null, null);
        boolean exist = false;
        if (null != cursor && cursor.moveToFirst()) exist = true;
        if (null != cursor) cursor.close();
        ContentValues initialValues = new ContentValues();
        initialValues.put("UID", mySptBean.getUid());
        initialValues.put("DETAIL", new Gson().toJson(mySptBean.getDetail()));
        initialValues.put("MD5", mySptBean.getMd5());
        initialValues.put("EXTRA", mySptBean.getExtra());
        initialValues.put("DATA", mySptBean.getData());
        if (!exist) {
            result = (int) dst.insert(tableName, null, initialValues);
        } else {
            result = dst.update(tableName, initialValues, whereClause, whereArgs);
        }


        return result;
    }

    /**
     * Keys on UID, taken from the bean's id, and stores the whole network bean as DETAIL JSON with
     * DATA set to now. The id is appended to the where clause as text, so id 12 gives UID = 12,
     * and no selection arguments are passed to query or update.
     */
    public static int upsertFromNet(JSFromNetBean mySptBean) {

        SQLiteDatabase dst = getDatabase();
        int result = 0;
        Log.e("download", new Gson().toJson(mySptBean));
//专门查uid
        String whereClause = "UID = " + mySptBean.getId();
        //先判断看是否有重复的
        Cursor cursor = dst.query(tableName, columns, whereClause, null, null, null, null);
        boolean exist = false;
        if (null != cursor && cursor.moveToFirst()) exist = true;
        cursor.close();
        ContentValues initialValues = new ContentValues();
        initialValues.put("UID", mySptBean.getId());
        initialValues.put("DETAIL", new Gson().toJson(mySptBean));
        initialValues.put("MD5", mySptBean.getMd5());
        initialValues.put("EXTRA", mySptBean.getJsdefault());
        initialValues.put("DATA", System.currentTimeMillis() + "");
        if (!exist) {
            result = (int) dst.insert(tableName, null, initialValues);
        } else {
            result = dst.update(tableName, initialValues, whereClause, null);
        }


        return result;
    }

    /**
     * Sets EXTRA on every row with this UID and returns how many rows changed. A result of 0 means
     * no row matched.
     */
    public static int updateExtraByUid(int uid, String open) {

        SQLiteDatabase dst = getDatabase();
        int result = 0;


        String whereClause = "UID = " + uid;
        ContentValues initialValues = new ContentValues();
        initialValues.put("EXTRA", open);
        result = dst.update(tableName, initialValues, whereClause, null);
        return result;
    }

    /**
     * Works like updateExtraByUid but matches on MD5 through a bound argument.
     */
    public static int updateExtraByMd5(String MD5, String open) {

        SQLiteDatabase dst = getDatabase();
        int result = 0;


        String whereClause = "MD5 = ?";
        ContentValues initialValues = new ContentValues();
        initialValues.put("EXTRA", open);
        result = dst.update(tableName, initialValues, whereClause, new String[]{String.valueOf(MD5)});

        return result;
    }

    /**
     * Works like updateExtraByUid but matches on the primary key _id.
     */
    public static int updateExtraById(int id, String open) {
        SQLiteDatabase dst = getDatabase();
        int result = 0;


        String whereClause = "_id = " + id;
        ContentValues initialValues = new ContentValues();
        initialValues.put("EXTRA", open);
        result = dst.update(tableName, initialValues, whereClause, null);
        return result;
    }

    public static void deleteAll() {
        SQLiteDatabase dst = getDatabase();
        dst.delete(tableName, null, null);
    }

    /**
     * Each deleteBy method queries first and deletes only when a match exists. When nothing
     * matches, no write is made.
     */
    public static void deleteById(String id) {

        SQLiteDatabase dst = getDatabase();
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};
        Cursor cursor = dst.query(tableName, columns, whereClause, whereArgs, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) dst.delete(tableName, whereClause, whereArgs);
            cursor.close();
        }
    }

    /**
     * The int uid is appended to the clause, so uid 7 gives UID = 7.
     */
    public static void deleteByUid(int uid) {

        SQLiteDatabase dst = getDatabase();

        String whereClause = "UID = " + uid;

        Cursor cursor = dst.query(tableName, columns, whereClause, null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) dst.delete(tableName, whereClause, null);
            cursor.close();
        }
    }

    public static void deleteByMd5(String md5) {

        SQLiteDatabase dst = getDatabase();

        String whereClause = "MD5 = ?";
        String[] whereArgs = new String[]{String.valueOf(md5)};

        Cursor cursor = dst.query(tableName, columns, whereClause, whereArgs, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) dst.delete(tableName, whereClause, whereArgs);
            cursor.close();
        }
    }

    /**
     * The loop walks from the last row to the first and overwrites b each time, so when several
     * rows match, b ends as the first row in query order. Returns null when no row matches.
     */
    public static MySptBean getByUid(int uid) {
        SQLiteDatabase dst = getDatabase();
        String whereClause = "UID = '" + uid + "'";
        MySptBean b = null;
        if (null != dst) {
            Cursor c = dst.query(tableName, columns, whereClause, null, null, null, null);
            if (c != null) {
                if (c.moveToLast()) {
                    do {
                        JSFromNetBean mySptBean= new Gson().fromJson(c.getString(2),JSFromNetBean.class);
                        b = new MySptBean(c.getInt(0), c.getInt(1), mySptBean, c.getString(3), c.getString(4), c.getString(5));
                    } while (c.moveToPrevious());

                }
                c.close();
            }
        }

        return b;

    }

    /**
     * Returns null when no row has this MD5. DETAIL is parsed once before the loop rather than
     * once per row.
     */
    public static MySptBean getByMd5(String md5) {
        SQLiteDatabase dst = getDatabase();
        String whereClause = "MD5 = ?";
        MySptBean b = null;
        if (null != dst) {
            Cursor c = dst.query(tableName, columns, whereClause, new String[]{String.valueOf(md5)}, null, null, null);
            if (c != null) {
                if (c.moveToLast()) {
                    JSFromNetBean mySptBean= new Gson().fromJson(c.getString(2),JSFromNetBean.class);
                    do {
                        b = new MySptBean(c.getInt(0), c.getInt(1), mySptBean, c.getString(3), c.getString(4), c.getString(5));
                    } while (c.moveToPrevious());
                }
                c.close();
            }
        }

        return b;

    }

    /**
     * Copies the name, content and introduction from jsFromNetBean into the stored DETAIL of the
     * first row with the same MD5 and keeps its other fields. It then writes that DETAIL to every
     * row with that MD5. Nothing changes when no row matches. Any exception, including a DETAIL
     * that fails to parse, is printed and swallowed.
     */
    public static void updateInfo(JSFromNetBean jsFromNetBean) {
        try {
            String whereClause = "MD5 = ?";
            String[] whereArgs = new String[]{String.valueOf(jsFromNetBean.getMd5())};
            SQLiteDatabase dst = getDatabase();
            Cursor cursor = dst.query(tableName, columns, whereClause, whereArgs, null, null, null);
            boolean exist = false;
            try {
                if (null != cursor && cursor.moveToFirst()) exist = true;
                if (exist) {
                    JSFromNetBean mySptBean= new Gson().fromJson(cursor.getString(2),JSFromNetBean.class);
                    mySptBean.setJsname(jsFromNetBean.getJsname());
                    mySptBean.setJsconttent(jsFromNetBean.getJsconttent());
                    mySptBean.setJsintroduce(jsFromNetBean.getJsintroduce());

                    ContentValues initialValues = new ContentValues();
                    initialValues.put("DETAIL", new Gson().toJson(mySptBean));
                    dst.update(tableName, initialValues, whereClause, whereArgs);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public enum MatchMode {
        DOM, URL, HOST
    }


}
