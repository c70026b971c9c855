/*
 * Keeps download records in the "downloadv4" table and combines them with live task state from the
 * Aria download library. addDownload writes rows and updateDownload rewrites them by _id, and
 * every reader builds a DownloadV2Bean from the column order in columns. listDownloads and
 * getLatestDownload replace the stored percent and status with Aria's values for the row's taskid,
 * mapping Aria's state number through statusNames. The lookups by url, by name and url, and by
 * taskid return the stored values unchanged. Instance methods pass this to Aria.download, so
 * listing and the latest lookup need an instance, while clearing and deleting by id are static.
 */
package com.example.moduledatabase.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;

public class DownloadDao {
    private static DatabaseHelper helper;
    static String tableName = "downloadv4";
    private static String[] columns = {
            "_id", // 0
            "taskid", // 1
            "percent", // 2
            "DATE", // 3
            "url", // 4
            "ua", // 5
            "length", // 6
            "path", // 7
            "status", // 8
            "name", // 9
            "extra", // 10
            "weburl", //11
            "speed", //12
    };

    // 下标对应 Aria 任务状态值
    String[] statusNames = {
            "taskFail",
            "taskComplete",
            "taskStop",
            "running",
            "running",
            "running",
            "running",
            "taskCancel"
    };

    /**
     * Creates the shared helper only on the first construction; openDatabase uses
     * DatabaseHelper.getInstance instead.
     */
    public DownloadDao(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }

    }

    private static synchronized SQLiteDatabase openDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }


    /**
     * Returns rows with the newest DATE first. If Aria knows the taskid, the row takes its percent
     * and the mapped state. Otherwise a row stored as taskComplete stays complete at 100, a blob:
     * url becomes "jiexi" at 0, and any other row is reported complete at 100. Speed is set to
     * "-1" and column 12 is not read. An exception while building one row drops only that row, and
     * an outer failure returns the rows collected so far.
     */
    public ArrayList<DownloadV2Bean> listDownloads() {
        ArrayList<DownloadV2Bean> bookList = new ArrayList<>();
        try {
            SQLiteDatabase database = openDatabase();
            String orderBy = "DATE DESC";//根据时间新的排到上方
            if (database == null) return bookList;
            Cursor cursor = database.query(tableName, columns, null, null, null, null, orderBy);
            // On API 28 and above, the cursor's window is replaced with one of 5000000 bytes. This
            // happens before moveToFirst, which is when the window is filled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 扩大游标窗口，以容纳较大的行
                CursorWindow cw = new CursorWindow("test", 5000000);
                AbstractWindowedCursor ac = (AbstractWindowedCursor) cursor;
                ac.setWindow(cw);
            }
            if (cursor == null) return bookList;
            try {
            if (!cursor.moveToFirst()) return bookList;
            do {

                try {
                    DownloadV2Bean urlHistory = new DownloadV2Bean(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getInt(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9),
                            cursor.getString(10),
                            cursor.getString(11),
                            "-1"
                    );

                    try {
                        // taskid is stored as text. A non-numeric value makes parseInt throw, and
                        // the catch below then applies the same rules as the branch for a task
                        // Aria does not know.
                        DownloadEntity d = Aria.download(this).getDownloadEntity(Integer.parseInt(urlHistory.getTaskid()));
                        if (d != null) {
                            urlHistory.setPercent(d.getPercent() + "");

                            // statusNames has 8 entries, so a state outside 0 to 7 throws here and
                            // also falls to the catch below.
                            urlHistory.setStatus(statusNames[d.getState()]);

                        } else {
                            // A null stored status throws here. The catch repeats the same check,
                            // throws again and prints the error, and the row is still added with
                            // its stored values.
                            if (urlHistory.getStatus().equals("taskComplete")) {
                                urlHistory.setPercent("100");
                                urlHistory.setStatus("taskComplete");
                            } else {
                                if (urlHistory.getUrl() != null && urlHistory.getUrl().startsWith("blob:")) {
                                    urlHistory.setPercent("0");
                                    urlHistory.setStatus("jiexi");
                                } else {
                                    urlHistory.setPercent("100");
                                    urlHistory.setStatus("taskComplete");
                                }
                            }
                        }
                    } catch (Exception e) {
                        try {
                            if (urlHistory.getStatus().equals("taskComplete")) {
                                urlHistory.setPercent("100");
                                urlHistory.setStatus("taskComplete");
                            } else {
                                if (urlHistory.getUrl() != null && urlHistory.getUrl().startsWith("blob:")) {
                                    urlHistory.setPercent("0");
                                    urlHistory.setStatus("jiexi");
                                } else {
                                    urlHistory.setPercent("100");
                                    urlHistory.setStatus("taskComplete");
                                }
                            }

                        } catch (Exception r) {
                            r.printStackTrace();
                        }


                    }


                    bookList.add(urlHistory);
                } catch (Exception e) {

                }


            } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookList;
    }

    /**
     * moveToFirst on DATE DESC takes the row with the largest DATE. Status is forced to "taskStop"
     * unless Aria still knows the task. Returns null for an empty table.
     */
    public DownloadV2Bean getLatestDownload() {
        SQLiteDatabase database = openDatabase();
        String orderBy = "DATE DESC";//根据时间新的排到上方
        if (database != null) {
            Cursor cursor = database.query(tableName, columns, null, null, null, null, orderBy);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    DownloadV2Bean urlHistory = new DownloadV2Bean(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getInt(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            "taskStop",
                            cursor.getString(9),
                            cursor.getString(10),
                            cursor.getString(11),
                            "-1"
                    );

                    try {

                        // A failed parse or an out-of-range state is caught, so the bean keeps its
                        // stored percent and the forced "taskStop" status.
                        DownloadEntity d = Aria.download(this).getDownloadEntity(Integer.parseInt(urlHistory.getTaskid()));
                        if (d != null) {
                            urlHistory.setPercent(d.getPercent() + "");
                            urlHistory.setStatus(statusNames[d.getState()]);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    cursor.close();
                    return urlHistory;
                }
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Overwrites the row of this item (its _id: Aria gives a removed task's id to the next task,
     * so a taskid may name two rows). taskid and DATE are kept. Nothing happens when no row
     * matches.
     */
    public void updateDownload(DownloadV2Bean item) {

        String CONDITION = "_id = ?";
        String[] args = {String.valueOf(item.getId())};
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query(tableName, columns, CONDITION, args, null, null, null);
        boolean exist = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exist = true;
            }
            // On a match the cursor stays open until just before the update.
            if (!exist) cursor.close();
        }
        if (exist) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("percent", item.getPercent());
            contentValues.put("url", item.getUrl());
            contentValues.put("ua", item.getUserAgent());
            contentValues.put("length", item.getLength());
            contentValues.put("path", item.getPath());
            contentValues.put("status", item.getStatus());
            contentValues.put("name", item.getName());
            contentValues.put("extra", item.getExtra());
            contentValues.put("weburl", item.getWeburl());
            contentValues.put("speed", item.getSpeed());
            cursor.close();
            db.update(tableName, contentValues, CONDITION, args);

        }

    }

    /**
     * data: and blob: URLs are replaced by their MD5 from Md5Utils, so the url column holds the
     * hash. getDownloadByUrl finds such rows only when given the same hash. A null url throws
     * inside the try and is stored as null. Returns the row id from insert, which is -1 on
     * failure.
     */
    public long addDownload(DownloadV2Bean item) {
        long id = 0;
        String url = item.getUrl();
        try {
            if (item.getUrl().startsWith("data:") || item.getUrl().startsWith("blob:")) {
                url = Md5Utils.getMd5(item.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SQLiteDatabase db = openDatabase();
        ContentValues contentValues = new ContentValues();
        //数据库不必要id
        contentValues.put("taskid", item.getTaskid());
        contentValues.put("percent", item.getPercent());
        // The caller's DATE is stored as given; listDownloads and getLatestDownload order by it.
        contentValues.put("DATE", item.getDate());
        contentValues.put("url", url);
        contentValues.put("ua", item.getUserAgent());
        contentValues.put("length", item.getLength());
        contentValues.put("path", item.getPath());
        contentValues.put("status", item.getStatus());
        contentValues.put("name", item.getName());
        contentValues.put("extra", item.getExtra());
        contentValues.put("weburl", item.getWeburl());
        contentValues.put("speed", item.getSpeed());
        id = db.insert(tableName, null, contentValues);

        return id;


    }

    /**
     * Deletes every row in the table.
     */
    public static void clearDownloads() {
        SQLiteDatabase database = openDatabase();
        database.delete(tableName, null, null);
    }

    /**
     * The int id is concatenated into the clause; the delete runs only after the row is found.
     */
    public static void deleteDownloadById(int _id) {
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
     * Matches url exactly and returns the first row in cursor order with all columns, speed
     * included. Returns null when nothing matches or the database is null.
     */
    public synchronized DownloadV2Bean getDownloadByUrl(String url) {
        SQLiteDatabase database = openDatabase();

        String CONDITION = "url = ?";
        if (database != null) {
            Cursor cursor = database.query(tableName, columns, CONDITION,
                    new String[]{String.valueOf(url)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    DownloadV2Bean urlHistory = new DownloadV2Bean(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getInt(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getString(9),
                            cursor.getString(10),
                            cursor.getString(11),
                            cursor.getString(12)
                    );
                    cursor.close();
                    return urlHistory;
                }
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The SQL filters on name only, and url is compared in Java with TextUtils.equals, which
     * treats two nulls as equal. Returns the first row that matches both, or null.
     */
    public synchronized DownloadV2Bean getDownloadByUrlAndName(String url, String name) {
        SQLiteDatabase database = openDatabase();

        String CONDITION = " name = ?";
        if (database != null) {
            Cursor cursor = database.query(tableName, columns, CONDITION,
                    new String[]{String.valueOf(name)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        DownloadV2Bean urlHistory = new DownloadV2Bean(
                                cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getInt(3),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getString(6),
                                cursor.getString(7),
                                cursor.getString(8),
                                cursor.getString(9),
                                cursor.getString(10),
                                cursor.getString(11),
                                cursor.getString(12)
                        );
                        if (TextUtils.equals(url, urlHistory.getUrl())) {
                            cursor.close();
                            return urlHistory;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return null;
    }

    /**
     * taskId is quoted into the clause, so 42 gives "taskid = '42'". Returns the first row with
     * that taskid, or null when none exists or an exception is caught.
     */
    public synchronized DownloadV2Bean getDownloadByTaskId(long taskId) {
        try {

            SQLiteDatabase database = openDatabase();

            String CONDITION = "taskid = '" + taskId + "'";
            if (database != null) {
                Cursor cursor = database.query(tableName, columns, CONDITION, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        DownloadV2Bean urlHistory = new DownloadV2Bean(
                                cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getInt(3),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getString(6),
                                cursor.getString(7),
                                cursor.getString(8),
                                cursor.getString(9),
                                cursor.getString(10),
                                cursor.getString(11),
                                cursor.getString(12)
                        );
                        cursor.close();
                        return urlHistory;
                    }
                    cursor.close();
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Tests for a substring of name using LIKE '%str%'. SQLite's LIKE ignores ASCII case, and any
     * % or _ inside str acts as a wildcard.
     */
    public boolean hasDownloadName(String str) {
        SQLiteDatabase database = openDatabase();

        String CONDITION = " name like ?";
        if (database != null) {
            Cursor cursor = database.query(tableName, columns, CONDITION,
                    new String[]{"%" + str + "%"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        }
        return false;
    }


}
