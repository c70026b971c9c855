/*
 * Stores translation history in translate_history, where each row holds a question, its result and
 * a collect value, keyed by _id. insert adds rows, update rewrites one row by id, and getLastId
 * returns the id of the row that comes last in the table's unsorted scan. getAll returns a cursor
 * that the caller must close. Each static method gets the database from DatabaseHelper.getInstance
 * on every call.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.database.DatabaseHelper;
import com.norvanex.modulebase.globalvariable.BaseApplication;

public class TranslateHistoryDao {

    private static DatabaseHelper dbHelper;
    static String tableName = "translate_history";

    private static String[] columns = new String[]{
            "_id", "question", "result", "collect"};

    public TranslateHistoryDao(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

    }

    private synchronized static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }

    /**
     * Returns all rows with no ordering clause. The cursor stays open for the caller to close.
     */
    public static Cursor getAll() {
        SQLiteDatabase database = getDatabase();
        return database.query(tableName, columns, null, null, null, null, null);
    }

    public static void insert(String question, String result,String collect) {

        String[] columns = {
                "_id", "URL"};
        SQLiteDatabase dst = getDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("question", question);
        initialValues.put("result", result);
        initialValues.put("collect", collect);
        dst.insert(tableName, null, initialValues);
    }

    /**
     * Rewrites all three text columns of the row with this id and does nothing when the id doesn't
     * exist. The lookup cursor is closed only after the update.
     */
    public static void update(String id,String question, String result,String collect) {

        //先判断看是否有重复的
        String whereClause = "_id = ?";
        SQLiteDatabase dst = getDatabase();
        Cursor cursor = dst.query(tableName, columns, whereClause, new String[]{String.valueOf(id)}, null, null, null);
        boolean exist = false;
        if (null != cursor && cursor.moveToFirst()) exist = true;
        if (exist) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("question", question);
            initialValues.put("result", result);
            initialValues.put("collect", collect);
            dst.update(tableName, initialValues, "_id=?", new String[]{id});

        }
        cursor.close();
    }

    public static String getLastId() {
        String id = "";
        SQLiteDatabase dst = getDatabase();
        // The subquery counts the rows and the offset skips all but the last one; with 4 rows it
        // reads at offset 3. On an empty table no row comes back, and the empty string is
        // returned.
        String sql = "select * from translate_history limit 1 offset (select count(*) - 1  from translate_history)";
        Cursor mCursor = dst.rawQuery(sql, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            // Column 0 of select * is _id, returned as its text form.
            id = mCursor.getString(0);
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return id;
    }

    public static void deleteAll() {
        SQLiteDatabase dst = getDatabase();
        // Removes every row through raw SQL, with the same effect as a delete that has no where
        // clause.
        dst.execSQL("delete from translate_history");
    }

    /**
     * Checks for the id before deleting, so an unknown id changes nothing.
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

}
