/*
 * Stores a whitelist of URLs in the adwhite table and reads it back, either as a set of URL
 * strings or as AdWhiteBean objects. Each method gets the database from DatabaseHelper.getInstance
 * on every call, so instances hold no connection state of their own. insertIfAbsent skips a URL
 * that is already stored, and both read methods query rows in DATE DESC order. The delete methods
 * either empty the table or remove the rows that match one id or one URL.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.AdWhiteBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class AdWhiteDao {

    private static DatabaseHelper dbHelper;
    static String tableName = "adwhite";

    static String urlColumn= "URL";
    static String dateColumn="DATE";
    static String typeColumn="TYPE";

    private Context context = BaseApplication.getInstance();

    /**
     * The order of this array fixes the cursor indices: 0 is _id, 1 is URL, 2 is DATE and 3 is
     * TYPE. getAllUrls and getAll read values by these positions.
     */
    private static String[] columns = new String[]{
            "_id" , urlColumn, dateColumn, typeColumn};

    /**
     * The context argument is not used here. The helper is built from the application instance
     * held in the context field, and only on the first construction, because dbHelper is static.
     */
    public AdWhiteDao(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }

    }

    private synchronized static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }

    /**
     * Returns the new row id when mhost is added, -1 if the insert fails, and 0 when the URL
     * already exists. A new row gets TYPE "0" and DATE set to the current epoch milliseconds.
     */
    public int insertIfAbsent(String mhost) {

        SQLiteDatabase dst = getDatabase();

        //专门查Url
        String whereClause = urlColumn + " = ?";

        //先判断看是否有重复的
        Cursor cursor = dst.query(tableName, columns, whereClause, new String[]{String.valueOf(mhost)}, null, null, null);

        // A URL counts as present only if the query yields a first row. The cursor is closed
        // before any insert happens.
        boolean exist = false;
        if (null != cursor && cursor.moveToFirst()) exist = true;
        if (null != cursor) cursor.close();
        if (exist) {

        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put(urlColumn, mhost);
            initialValues.put(typeColumn, "0");
            initialValues.put(dateColumn, new Date().getTime());
            long id = dst.insert(tableName, null, initialValues);
            return (int) id;
        }
        return 0;

    }


    /**
     * Duplicate URLs collapse into one entry in the set, and the HashSet does not keep the DATE
     * DESC order of the query. An empty table gives an empty set.
     */
    public HashSet<String> getAllUrls() {

        HashSet list = new HashSet();
        SQLiteDatabase dst = getDatabase();
        String orderClause = dateColumn + " DESC";

        if (null != dst) {
            Cursor c = dst.query(tableName, columns, null, null, null, null, orderClause);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        list.add(c.getString(1));
                    } while (c.moveToNext());
                }
                c.close();
            }


        }
        return list;
    }

    /**
     * Fills id, URL and DATE from columns 0 to 2 and leaves TYPE unread. DATE is read with
     * getString, so the stored millisecond number comes back as its decimal text.
     */
    public ArrayList<AdWhiteBean> getAll() {

        ArrayList<AdWhiteBean> list = new ArrayList();
        SQLiteDatabase dst = getDatabase();
        String orderClause = dateColumn + " DESC";

        if (null != dst) {
            Cursor c = dst.query(tableName, columns, null, null, null, null, orderClause);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        AdWhiteBean adWhiteBean = new AdWhiteBean();
                        adWhiteBean.setId(c.getInt(0));
                        adWhiteBean.setUrl(c.getString(1));
                        adWhiteBean.setDate(c.getString(2));
                        list.add(adWhiteBean);
                    } while (c.moveToNext());
                }
                c.close();
            }


        }
        return list;
    }

    public static void deleteAll() {
        SQLiteDatabase dst = getDatabase();
        dst.delete(tableName, null, null);
    }

    /**
     * Looks for a matching _id before deleting, so an unknown id leaves the table unchanged.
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
     * Matches the URL exactly as given, with no normalizing, and deletes every row that matches.
     */
    public static void deleteByUrl(String url) {

        SQLiteDatabase dst = getDatabase();
        String whereClause = "URL = ?";
        String[] whereArgs = new String[]{String.valueOf(url)};
        Cursor cursor = dst.query(tableName, columns, whereClause, whereArgs, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) dst.delete(tableName, whereClause, whereArgs);
            cursor.close();
        }
    }

    /**
     * Has the same effect as the static deleteAll but is called on an instance.
     */
    public void clear() {
        SQLiteDatabase dst = getDatabase();
        dst.delete(tableName, null, null);
    }

    public enum MatchMode {
        DOM, URL, HOST
    }

}
