/*
 * Records playback history in the playerhistorys table, with one row per normalized http URL
 * holding a title, an origin URL, a DATE timestamp and saved POS and DURING values. addHistory
 * creates a row only the first time a URL is seen. updatePosition later writes POS and DURING into
 * that existing row, and getPosition reads POS back. search and getAll hand raw cursors to the
 * caller, who must close them, and deleteOld removes rows whose DATE is more than fifteen days
 * old.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.moduledatabase.database.DatabaseHelper;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.Date;

public class PlayerHistoryDao {

    private static DatabaseHelper dbHelper;
    static String tableName = "playerhistorys";

    /**
     * Index 6 is POS and index 7 is DURING; getPosition reads index 6.
     */
    private static String[] columns = new String[]{
            "_id",
            "TITLE",
            "ORIGINURL",
            "URL",
            "FAVICON",
            "DATE",
            "POS",
            "DURING"};


    public PlayerHistoryDao(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context.getApplicationContext());
        }

    }

    private synchronized static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }

    /**
     * The query sorts by DATE DESC and then moves to the last row, so it reads the oldest matching
     * entry. The url is compared exactly as given, so callers must pass the same normalized form
     * that addHistory stored. Returns 0 when nothing matches, when POS is empty, or when POS
     * doesn't parse as a long; in the last case the exception is printed.
     */
    public static Long getPosition(String url) {
        SQLiteDatabase dst = getDatabase();
        String whereClause = "URL = ?";
        String orderClause = "DATE DESC";
        Long durings = 0L;
        if (null != dst) {
            Cursor c = dst.query(tableName, columns, whereClause, new String[]{String.valueOf(url)}, null, null, orderClause);
            if (c == null || !c.moveToLast()) {
                if (c != null) c.close();
                return durings;
            } else {
                try {
                    String duringstr = c.getString(6);
                    if (!TextUtils.isEmpty(duringstr))
                        durings = Long.valueOf(duringstr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                c.close();
            }

        }
        return durings;
    }

    /**
     * Ignores empty and non-http URLs. It normalizes the URL with FileUtils.normalizeUrl and falls
     * back to the raw URL when that result is empty. Only an existing row is updated, so a URL
     * never passed to addHistory gets no position. POS and DURING are stored as decimal strings,
     * so pos 90000 becomes "90000".
     */
    public static void updatePosition(String url, long duration, long pos) {
        try {
            if(TextUtils.isEmpty(url)||!url.startsWith("http"))
                return;
            String urltmp = FileUtils.normalizeUrl(url);
            if (TextUtils.isEmpty(urltmp)) {
                urltmp = url;
            }
            //专门查Url
            String whereClause = "URL = ?";
            String[] whereArgs = new String[]{urltmp};

            //先判断看是否有重复的
            SQLiteDatabase dst = getDatabase();
            Cursor cursor = dst.query(tableName, columns, whereClause, whereArgs, null, null, null);

            boolean exist = false;
            if (null != cursor && cursor.moveToFirst()) exist = true;
            if (exist) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("POS", String.valueOf(pos));
                initialValues.put("DURING", String.valueOf(duration));
                dst.update(tableName, initialValues, whereClause, whereArgs);

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns without writing for an empty or non-http URL and for a URL already recorded, so the
     * first title and origin stay in place. DATE is set to the current epoch milliseconds, which
     * deleteOld compares against.
     */
    public static void addHistory(String title, String url, String originUrl) {

        try {
            if(TextUtils.isEmpty(url)||!url.startsWith("http"))
                return;//非链接的不管

            String urltmp = FileUtils.normalizeUrl(url);
            if (!TextUtils.isEmpty(urltmp)) {
                url = urltmp;
            }
            //专门查Url
            String whereClause = "URL = ?";

            //先判断看是否有重复的
            SQLiteDatabase dst = getDatabase();
            Cursor cursor = dst.query(tableName, columns, whereClause, new String[]{url}, null, null, null);

            boolean exist = false;
            if (null != cursor && cursor.moveToFirst()) exist = true;
            if (null != cursor) cursor.close();
            //如果已存在，就不覆盖了
            if (exist) {
                return;

            } else {
                ContentValues initialValues = new ContentValues();
                initialValues.put("TITLE", title);
                initialValues.put("URL", url);
                initialValues.put("ORIGINURL", originUrl);
                initialValues.put("DATE", new Date().getTime());
                dst.insert(tableName, null, initialValues);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Matches titles that contain the text anywhere, newest first; "cat" becomes the pattern
     * %cat%. Returns null if the database call throws; otherwise the caller owns the cursor and
     * must close it.
     */
    public static Cursor search(String title) {

        Cursor c = null;

        try {
            SQLiteDatabase dst = getDatabase();
            String orderClause = "DATE DESC";
            if (null != dst) {
                c = dst.query(tableName, columns, "TITLE LIKE ? ", new String[]{"%" + title + "%"}, null, null, orderClause);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    public void deleteOld() {

        SQLiteDatabase dst = getDatabase();
        if (dst != null)
            dst.acquireReference();
        try {
            // 1.296E09 milliseconds equals 15 × 24 × 3600 × 1000, so the cutoff is the current
            // time minus that span.
            float old = System.currentTimeMillis() - 1.296E09F;//15天
            String whereClause = "DATE < " + old;

            // Deletes only if the query finds at least one row older than the cutoff.
            Cursor cursor = dst.query(tableName, columns, whereClause, null, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) dst.delete(tableName, whereClause, null);
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the reference taken above once the cleanup finishes, whether or not it succeeded.
            if (dst != null)
                dst.close();
        }
    }

    /**
     * The long id is appended to the clause. No row is removed when that id doesn't exist.
     */
    public static void deleteById(long id) {

        SQLiteDatabase dst = getDatabase();
        String whereClause = "_id = " + id;
        Cursor cursor = dst.query(tableName, columns, whereClause, null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) dst.delete(tableName, whereClause, null);
            cursor.close();
        }
    }


    public static void deleteAll() {
        SQLiteDatabase dst = getDatabase();

        dst.delete(tableName, null, null);

    }

    /**
     * Returns every row newest first, or null if the query throws. The caller must close the
     * cursor.
     */
    public static Cursor getAll() {
        Cursor c = null;

        try {
            SQLiteDatabase dst = getDatabase();
            String orderClause = "DATE DESC";
            if (null != dst) {
                c = dst.query(tableName, columns, null, null, null, null, orderClause);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;

    }


}
