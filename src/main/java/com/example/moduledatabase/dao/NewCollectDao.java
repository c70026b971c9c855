/*
 * Saves collected cards in the newcollect table, where EXTRA holds a CardEntity as Gson JSON and
 * DATA holds a plain string. insert serializes the card and getAll parses it back, walking the
 * cursor backwards so rows come out last first. The static methods get the database from
 * DatabaseHelper.getInstance on each call.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.CardEntity;
import com.example.moduledatabase.sql.model.NewCollectBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;

public class NewCollectDao {

    private static DatabaseHelper dbHelper;
    static String tableName = "newcollect";

    /**
     * getAll reads these columns by position: 0 is _id, 1 is EXTRA and 2 is DATA.
     */
    private static String[] columns = new String[]{
            "_id",
            "EXTRA",
            "DATA"};

    public NewCollectDao(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

    }

    private synchronized static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }

    /**
     * Returns the empty list when the cursor is null or has no rows. Unlike MySptDao.getAll, this
     * method does not catch a row whose EXTRA fails to parse, so the exception leaves getAll and
     * the cursor is not closed.
     */
    public static ArrayList<NewCollectBean> getAll() {
        ArrayList<NewCollectBean> list = new ArrayList();
        SQLiteDatabase dst = getDatabase();
        Gson gson = new Gson();
        if (null != dst) {

            Cursor c = dst.query(tableName, columns, null, null, null, null, null);
            if (c == null || !c.moveToLast()) {
                if (c != null) c.close();
                return list;
            }

            do {
                NewCollectBean newCollectBean=new NewCollectBean(c.getInt(0),gson.fromJson(c.getString(1),CardEntity.class),c.getString(2));
                list.add(newCollectBean);
            } while (c.moveToPrevious());
            c.close();
        }
        return list;
    }



    /**
     * EXTRA passes through Gson before storing; DATA is stored as it is, as getAll reads it.
     * Returns the new row id, -1 if the insert fails, or 0 when no database is available.
     */
    public static int insert(NewCollectBean bean) {
        SQLiteDatabase dst = getDatabase();
        int result = 0;
        if (dst != null) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("EXTRA", new Gson().toJson(bean.getExtra()));
            initialValues.put("DATA", bean.getData());
            long id = dst.insert(tableName, null, initialValues);
            result=(int)id;
        }
        return result;
    }

    public static void deleteAll() {
        SQLiteDatabase dst = getDatabase();
        dst.delete(tableName, null, null);
    }

    /**
     * The int id is appended to the clause, so 5 gives _id = 5. A missing id deletes nothing.
     */
    public static void deleteById(int id) {

        SQLiteDatabase dst = getDatabase();
        String whereClause = "_id = " + id;
        Cursor cursor = dst.query(tableName, columns, whereClause, null, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) dst.delete(tableName, whereClause, null);
            cursor.close();
        }
    }
}
