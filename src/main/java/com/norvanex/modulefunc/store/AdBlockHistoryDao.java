/*
 * Keeps a log of ad-block rule hits in the blockhistorys table, one row per rule, keyed by the MD5
 * of the rule text. recordHit inserts the first hit with a count of 1, and on later hits bumps
 * hit_times and refreshes the host, URLs and last_hit timestamp. getHistory reads the log newest
 * first, and trimExpired drops rows whose last hit is more than fifteen days old. The other
 * readers repack rows as AdBlockBean, and deleteByHost also removes the host from the in-memory
 * AdBlocker. All database access goes through the application-wide DatabaseHelper instance.
 */
package com.norvanex.modulefunc.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.AdBlockBean;
import com.example.moduledatabase.sql.model.AdBlockHistoryBean;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.AdBlocker;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * AdBlock 命中历史 DAO
 * - recordHit: 新增或累加命中次数
 * - getHistory: 返回最近历史（可按同域名过滤）
 * - trimExpired: 清理 15 天前的记录
 */
public class AdBlockHistoryDao {
    /**
     * Set by the constructor only when null; database access goes through
     * DatabaseHelper.getInstance, not this field.
     */
    private static DatabaseHelper dbHelper;
    static String TABLE_NAME = "blockhistorys";
    static String COLUMN_RULE_MD5 = "rule_md5";
    static String COLUMN_RULE_DATA = "rule_data";
    static String COLUMN_RULE_TYPE = "rule_type";
    static String COLUMN_HIT_TIMES = "hit_times";
    static String COLUMN_HOST = "host";
    static String COLUMN_ORIGIN_URL = "origin_url";
    static String COLUMN_BLOCK_URL = "block_url";
    static String COLUMN_LAST_HIT = "last_hit";

    /**
     * The readers use these by index: 1 is the MD5, 4 the hit count, 5 the host and 8 last_hit.
     */
    private static String[] COLUMNS = {"_id", COLUMN_RULE_MD5, COLUMN_RULE_DATA, COLUMN_RULE_TYPE,
            COLUMN_HIT_TIMES, COLUMN_HOST, COLUMN_ORIGIN_URL, COLUMN_BLOCK_URL, COLUMN_LAST_HIT};

    private Context context;

    public AdBlockHistoryDao(Context context) {
        this.context = context;
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
    }


    /**
     * The class-level lock covers only fetching the shared handle. recordHit's own lock is on the
     * instance, so calls through different instances are not serialized against each other.
     */
    private synchronized static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(BaseApplication.getInstance()).getWritableDatabase();
    }


    /**
     * 提交一次拦截命中；若规则已存在则累加命中次数并更新 last_hit
     */
    public synchronized int recordHit(String rule, String host, String url, String blockUrl, int t) {

        //---check if the rule already exists-----
        SQLiteDatabase bookmarkDB = getDatabase();
        // Rows are keyed by the hash of the rule text, so the same rule hit on different pages
        // updates a single row.
        String md5 = Md5Utils.md5(rule);
        String WHERE = COLUMN_RULE_MD5 + " = '" + md5 + "'";
        Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, null);

        // The cursor stays open past this check because the update branch reads the current count
        // from it; it is closed after both branches.
        boolean recordExists = cursor != null && cursor.moveToFirst();
        int rowId = 0;
        if (!recordExists) {

            // 首次命中：插入
            ContentValues values = new ContentValues();
            values.put(COLUMN_RULE_MD5, md5);
            values.put(COLUMN_RULE_DATA, rule);
            values.put(COLUMN_RULE_TYPE, t);
            values.put(COLUMN_HIT_TIMES, 1);
            values.put(COLUMN_HOST, host);
            values.put(COLUMN_ORIGIN_URL, url);
            values.put(COLUMN_BLOCK_URL, blockUrl);
            // last_hit holds epoch milliseconds; getHistory sorts on it and trimExpired compares
            // against it.
            values.put(COLUMN_LAST_HIT, new Date().getTime());

            //---insert the record---
            long nRow = bookmarkDB.insert(TABLE_NAME, null, values);

            //---get the row id---
            rowId = (int) nRow;
        } else {
            // 已存在：命中次数 +1
            ContentValues values = new ContentValues();
            // Column 4 is hit_times, read as text and parsed, so a stored 3 is written back as the
            // string 4. A value that is not a decimal integer makes parseInt throw.
            String nc = cursor.getString(4);
            int n = Integer.parseInt(nc);
            n++;
            values.put(COLUMN_HIT_TIMES, "" + n);
            values.put(COLUMN_ORIGIN_URL, url);
            values.put(COLUMN_BLOCK_URL, blockUrl);
            values.put(COLUMN_HOST, host);
            values.put(COLUMN_LAST_HIT, new Date().getTime());

            // The update uses the same MD5 clause, so every row carrying that hash gets the new
            // count and URLs.
            bookmarkDB.update(TABLE_NAME, values, WHERE, null);

        }
        cursor.close();

        // The new row id on a first hit, 0 when an existing row was updated.
        return rowId;
    }

    /**
     * 获取历史（按 last_hit 倒序）。
     * <p>
     * 注意：若 singlehost=true 只返回“同主域/子域”的连续历史。
     */
    public static ArrayList<com.example.moduledatabase.sql.model.AdBlockHistoryBean> getHistory(boolean singlehost) {
        ArrayList<com.example.moduledatabase.sql.model.AdBlockHistoryBean> records = new ArrayList<>();
        SQLiteDatabase bookmarkDB = getDatabase();
        // Newest hit first, so with singlehost the most recent row decides which host is kept.
        String ORDER = COLUMN_LAST_HIT + " DESC";
        String WHERE = null;
        String tempc = null;
        if (bookmarkDB != null) {
            Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, ORDER);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    com.example.moduledatabase.sql.model.AdBlockHistoryBean bn;
                    do {
                        bn = new com.example.moduledatabase.sql.model.AdBlockHistoryBean(cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getInt(3),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getString(6),
                                cursor.getString(7),
                                cursor.getString(8));
                        // With singlehost, the first row's host becomes the reference, and later
                        // rows are kept while either host contains the other. The first row that
                        // fails ends the scan. E.g. example.com, then ads.example.com is kept,
                        // then other.net stops it, even if a later row is example.com again.
                        if (singlehost) {
                            if (tempc == null) {
                                tempc = bn.getHost();
                                records.add(bn);
                            } else {
                                if (bn.getHost().contains(tempc) || tempc.contains(bn.getHost())) {
                                    records.add(bn);
                                } else {
                                    break;
                                }
                            }
                        } else {
                            records.add(bn);
                        }
                    } while (cursor.moveToNext());

                    // The early return closes the cursor in the non-empty case, including after a
                    // break.
                    cursor.close();
                    return records;
                }
                // Reached only when the query returned no rows.
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Walks from the last row to the first, so results come back in reverse cursor order; no match
     * gives an empty list.
     */
    public static ArrayList<AdBlockBean> getByHost(String host) {
        ArrayList<AdBlockBean> records = new ArrayList<>();
        SQLiteDatabase bookmarkDB = getDatabase();
        // SQLite column names ignore case, so HOST here refers to the host column; the value is
        // quoted by sqlEscapeString.
        String WHERE = "HOST = " + DatabaseUtils.sqlEscapeString(String.valueOf(host));
        if (bookmarkDB != null) {
            Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    AdBlockBean bn;
                    do {
                        // This table's columns in the rule's order: the rule text, its type,
                        // the host, the page it was hit on, the last hit and the rule's hash.
                        bn = new AdBlockBean(cursor.getInt(0),
                                cursor.getString(2),
                                cursor.getInt(3),
                                cursor.getString(5),
                                cursor.getString(6),
                                cursor.getString(8),
                                cursor.getString(1));
                        records.add(bn);
                    } while (cursor.moveToPrevious());
                }
            }
            cursor.close();
        }
        return records;
    }


    /**
     * Same three modes as AdBlockDao.HostMatchMode, mapped to TYPE 0, 1 and 2 by getByHostAndMode.
     */
    public enum HistoryMatchMode {
        DOM, URL, HOST
    }


    public static ArrayList<AdBlockBean> getByHostAndMode(String host, HistoryMatchMode type) {
        ArrayList<AdBlockBean> records = new ArrayList<>();
        SQLiteDatabase bookmarkDB = getDatabase();
        String WHERE = "HOST = " + DatabaseUtils.sqlEscapeString(String.valueOf(host));
        // HOST mode and a null mode both fall through to TYPE 2.
        if (type == HistoryMatchMode.DOM) {
            WHERE += "AND TYPE = 0";
        } else if (type == HistoryMatchMode.URL) {
            WHERE += "AND TYPE = 1";
        } else {
            WHERE += "AND TYPE = 2";
        }
        if (bookmarkDB != null) {
            Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    AdBlockBean bn;
                    do {
                        // Columns 0 to 6 go to AdBlockBean by position in this table's own order,
                        // not the remapping that getByHost uses.
                        bn = new AdBlockBean(cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getInt(2),
                                cursor.getString(3),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getString(6));
                        records.add(bn);
                    } while (cursor.moveToNext());

                    cursor.close();
                }
            }
        }

        return records;
    }

    public static ArrayList<AdBlockBean> getUrlAndHostRules() {
        ArrayList<AdBlockBean> records = new ArrayList<>();
        SQLiteDatabase bookmarkDB = getDatabase();
        // TYPE 0 rows are excluded, and every non-zero type is kept.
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

                    cursor.close();
                }
            }
        }

        return records;
    }


    /**
     * Removes every history row; AdBlocker is not touched.
     */
    public static void clearAll() {


        SQLiteDatabase bookmarkDB = getDatabase();
        //---delete all records---
        int i = bookmarkDB.delete(TABLE_NAME, null, null);


    }


    public static void deleteByHost(String host) {
        SQLiteDatabase bookmarkDB = getDatabase();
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
                // A string without a protocol makes new URL throw; the catch logs it and deletes
                // nothing.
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
     * The id is placed unquoted in the SQL, so it must be numeric. The row is deleted only after a
     * query finds it.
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


    /**
     * Instance counterpart of clearAll, with the same effect.
     */
    public void deleteAllRecords() {
        SQLiteDatabase bookmarkDB = getDatabase();
        //---delete all records---
        int i = bookmarkDB.delete(TABLE_NAME, null, null);
    }

    /**
     * 清理 15 天前的记录
     */
    public void trimExpired() {
        SQLiteDatabase bookmarkDB = getDatabase();

        try {
            // 1.5 × 864 × 1,000,000 ms is 1,296,000,000 ms, which is 15 × 86,400,000 ms, so the
            // cutoff is fifteen days before now. It is in epoch milliseconds, like last_hit.
            final float TIME_OUT = System.currentTimeMillis() - 1.5f * 864 * 1000000;
            String WHERE = COLUMN_LAST_HIT + " < " + TIME_OUT;
            Cursor cursor = bookmarkDB.query(TABLE_NAME, COLUMNS, WHERE, null, null, null, null);
            if (cursor != null) {
                // The delete runs only when at least one row is older than the cutoff.
                if (cursor.moveToFirst()) {
                    int i = bookmarkDB.delete(TABLE_NAME, WHERE, null);
                }

                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
