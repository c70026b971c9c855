/*
 * Reads and writes the "collect_type" table, whose rows hold an _id, a NAME, an EXTRA value and a
 * DATA value. Every static method gets its database from openDatabase, which goes through
 * DatabaseHelper.getInstance with the application instance, so callers need no instance. The
 * listing methods walk the cursor from its last row back to its first, and listCollectTypes then
 * re-sorts the result with MyComparator. addCollectType and findOrInsertTag look a row up by NAME
 * before inserting. The rename and delete methods confirm that the _id exists before they write.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.CollectTypeBean;
import com.example.moduledatabase.sql.model.MyComparator;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;

public class CollectTypeDao {
    /**
     * Set only by the first constructor call, from the application context; openDatabase does not
     * read this field.
     */
    private static DatabaseHelper helper;
    static String tableName = "collect_type";
    /**
     * The array order fixes the cursor indexes read below: 0 is _id, 1 is NAME, 2 is EXTRA and 3
     * is DATA.
     */
    private static String[] columns = {
            "_id", "NAME", "EXTRA", "DATA",
    };

    public CollectTypeDao(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }

    }

    /**
     * The lock on the class covers only the call that gets the database; the queries and writes
     * that follow run outside it.
     */
    private static synchronized SQLiteDatabase openDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }


    public static ArrayList<CollectTypeBean> listCollectTypes() {
        ArrayList<CollectTypeBean> collectList = new ArrayList<>();
        SQLiteDatabase database = openDatabase();
        if (database != null) {
            Cursor cursor = database.query(tableName, columns, null, null, null, null, null);
            if (cursor != null) {
                // Moving from the last row back to the first gives the rows in reverse of the
                // query's order. An empty table fails moveToLast, so the loop is skipped and the
                // list stays empty.
                if (cursor.moveToLast()) {
                    do {
                        CollectTypeBean collectBean = new CollectTypeBean(
                                cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getString(3)
                        );
                        collectList.add(collectBean);
                    } while (cursor.moveToPrevious());
                }
                cursor.close();
            }
        }

        // The final order is whatever MyComparator defines. Collections.sort is stable, so the
        // reverse walk above only decides the order of beans the comparator treats as equal.
        MyComparator comparator = new MyComparator();
        Collections.sort(collectList, comparator);

        return collectList;
    }

    /**
     * Walks the rows in reverse like listCollectTypes but does not sort them. Names come out in
     * reverse of the query's row order, and duplicate names are all kept.
     */
    public static ArrayList<String> listCollectNames() {
        ArrayList<String> collectList = new ArrayList<>();
        SQLiteDatabase database = openDatabase();
        if (database != null) {
            Cursor cursor = database.query(tableName, columns, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    do {
                        collectList.add(cursor.getString(1));
                    } while (cursor.moveToPrevious());
                }
                cursor.close();
            }
        }

        return collectList;
    }

    /**
     * Returns the new row id when no row has this NAME. Returns 0 when the name already exists,
     * when the database is null or when an exception is caught. A failed insert yields -1 from
     * SQLiteDatabase.insert, and that value is passed through.
     */
    public static int addCollectType(CollectTypeBean collectTypeBean) {
        try {
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                String CONDITION = "NAME = ?";
                Cursor cursor = database.query(tableName, columns, CONDITION,
                        new String[]{String.valueOf(collectTypeBean.getName())}, null, null, null);
                boolean exist = false;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        exist = true;
                    }
                }
                if (!exist) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("NAME", collectTypeBean.getName());
                    contentValues.put("EXTRA", collectTypeBean.getExtra());
                    contentValues.put("DATA", collectTypeBean.getData());
                    // The long row id is narrowed to int by the cast.
                    long id = database.insert(tableName, null, contentValues);
                    return (int) id;
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 0 on every path: after a rename, when no row has the id, and after a caught
     * exception. The result never tells these cases apart.
     */
    public static int updateCollectName(String id, String name) {
        try {
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                String CONDITION = "_id" + " = ?";
                String[] args = {String.valueOf(id)};
                Cursor cursor = database.query(tableName, columns, CONDITION, args, null, null, null);
                boolean exist = false;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        exist = true;
                    }
                }
                if (exist) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("NAME", name);
                    // Only NAME is written; EXTRA and DATA keep their stored values.
                    database.update(tableName, contentValues, CONDITION, args);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The int id is written straight into the clause, so id 7 gives "_id = 7". The delete runs
     * only after the existence query finds that row.
     */
    public static void deleteCollectType(int id) {
        SQLiteDatabase database = openDatabase();
        String CONDITION = "_id" + " = " + id;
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
     * Returns the _id of a row whose NAME equals tag. If there is none, it inserts one with an
     * empty EXTRA and the current time in DATA and returns the new id. Returns -1 when the
     * database is null or an exception is caught.
     */
    public static int findOrInsertTag(String tag) {
        try {
            SQLiteDatabase database = openDatabase();
            String CONDITION = "NAME = ?";
            String orderBy = "DATA DESC";//根据时间新的排到上方
            if (database != null) {
                // When several rows share the name, the first row after the DATA DESC ordering
                // supplies the returned _id.
                Cursor cursor = database.query(tableName, columns, CONDITION,
                        new String[]{String.valueOf(tag)}, null, null, orderBy);
                boolean exist = false;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        exist = true;
                    }
                }
                if (!exist) {
                    cursor.close();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("NAME", tag);
                    contentValues.put("EXTRA", "");
                    // Appending "" stores the millisecond count as a decimal string rather than as
                    // a number.
                    contentValues.put("DATA", System.currentTimeMillis() + "");
                    long id = database.insert(tableName, null, contentValues);
                    return (int) id;
                } else {
                    //找到了
                    int _id = cursor.getInt(0);
                    cursor.close();
                    return _id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the NAME of the row with this _id. Returns "" when no row matches, when the database
     * is null or when an exception is caught.
     */
    public static String getCollectNameById(String id) {
        try {
            SQLiteDatabase database = openDatabase();
            String CONDITION = "_id = ?";
            String orderBy = "DATA DESC";//根据时间新的排到上方
            if (database != null) {
                Cursor cursor = database.query(tableName, columns, CONDITION,
                        new String[]{String.valueOf(id)}, null, null, orderBy);
                boolean exist = false;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        exist = true;
                    }
                }
                if (!exist) {
                    cursor.close();
                    return "";
                } else {
                    //找到了
                    String _id = cursor.getString(1);
                    cursor.close();
                    return _id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
