/*
 * Keeps the keywords a user has searched for in the searchs table, one row per keyword, with the
 * time of its latest search in milliseconds. saveSearch inserts a keyword or refreshes its time,
 * the read methods return keywords newest first, and the delete methods remove rows by id, by time
 * or all at once. Apart from getSearchTime, each method opens the writable database, closes it
 * before returning, and catches SQL errors and logs them rather than throwing.
 */
package com.example.moduledatabase.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvanex.modulebase.events.HomeHistoryBean;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryStore {
    /**
     * Always built fresh in the constructor rather than taken from DatabaseHelper.getInstance,
     * because the field is still null when the check runs; release sets it to null.
     */
    private DatabaseHelper helper;

    public SearchHistoryStore(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
    }

    /**
     * SQLiteOpenHelper returns its cached connection until that connection is closed, then reopens
     * the file on the next call.
     */
    private synchronized SQLiteDatabase openWritableDatabase() {
        return helper.getWritableDatabase();
    }
    
    /**
     * Clears DatabaseHelper's static shared instance, not this store's own helper, and then drops
     * the helper; any later call on this store throws NullPointerException.
     */
    public void release() {
        helper.resetInstance();
        helper = null;
    }

    public void deleteById(long _id) {
        SQLiteDatabase mDataBase = openWritableDatabase();

        // _id is a long, so the concatenation can only insert a number; an id with no matching row
        // deletes nothing and still logs success.
        String sql = "DELETE FROM searchs WHERE _id=" + _id;
        try {
            mDataBase.execSQL(sql);
            Log.i("删除", "成功删除记录" + _id);
        } catch (SQLException e) {
            Log.i("删除", "删除记录失败");
        } finally {
            closeDatabase(mDataBase);
        }
    }

    /**
     * 获取最近的搜索关键词，按搜索时间倒序，最多100条
     */
    public synchronized List<HomeHistoryBean> getRecentSearches() {
        // Each bean gets the keyword as both its name and its url. An SQLException ends the loop,
        // and the rows read so far are returned.
        List<HomeHistoryBean> searchs = new ArrayList<HomeHistoryBean>();
        Cursor cur = null;
        SQLiteDatabase data = null;
        try {
            String sql;
            data = openWritableDatabase();
            sql = "select * from searchs ";
            sql += " order by data desc limit 100";
            cur = data.rawQuery(sql, null);
            while (cur.moveToNext()) {
                String search = cur.getString(cur.getColumnIndex("search"));
                HomeHistoryBean homeHistoryBean = new HomeHistoryBean();
                homeHistoryBean.setName(search);
                homeHistoryBean.setUrl(search);
                searchs.add(homeHistoryBean);

            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            closeDatabase(data);
        }
        return searchs;
    }

    public void deleteByData(long data) {
        SQLiteDatabase mDataBase = openWritableDatabase();

        // Removes every row whose save time equals this millisecond value, which can be more than
        // one if several keywords were saved in the same millisecond.
        String sql = "DELETE FROM searchs WHERE data=" + data;
        try {
            mDataBase.execSQL(sql);
            Log.i("删除", "成功删除记录" + data);
        } catch (SQLException e) {
            Log.i("删除", "删除记录失败");
        }
        closeDatabase(mDataBase);
    }

    public synchronized void saveSearch(String search) {
        SQLiteDatabase mDataBase = null;
        Cursor cur = null;

        // A null keyword returns before any database work, since binding null as a query argument
        // throws.
        if (search == null) {
            return;
        }

        try {
            mDataBase = openWritableDatabase();
            String sql = "select * from searchs where search =?";
            cur = mDataBase.rawQuery(sql, new String[]{search});
            // 已存在则只更新时间，否则插入新记录
            if (cur.getCount() > 0) {
                sql = "update searchs set data=? where search=?";
            } else {
                sql = "insert into searchs(data,search) values(?,?)";
            }
            // Both statements take the time first and the keyword second, so one argument array
            // serves either branch; saving "cat" twice leaves one row holding the second call's
            // time.
            mDataBase.execSQL(sql, new Object[]{System.currentTimeMillis(), search});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            closeDatabase(mDataBase);
        }
    }

    public void clearAll() {
        SQLiteDatabase mDataBase = openWritableDatabase();
        try {
            String sql = "delete from searchs";
            mDataBase.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDatabase(mDataBase);
        }
    }


    /**
     * 获得一个关键词的搜索时间 0：查不到
     */
    public long getSearchTime(String name) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from searchs where search=?", new String[]{name});
        long result = 0L;
        // Only the first matching row is read, and a keyword that was never saved leaves result at
        // 0.
        while (cursor.moveToNext()) {
            // 第2列为 data（搜索时间）
            result = cursor.getLong(2);
            break;
        }
        cursor.close();
        return result;
    }

    /**
     * 获取搜索关键词
     *
     * @param maxNum 最多返回的条数
     * @param mark   附加的 where 条件，为 null 时不过滤
     */
    public synchronized List<String> getSearchKeywords(int maxNum, String mark) {
        List<String> searchs = new ArrayList<String>();
        Cursor cur = null;
        SQLiteDatabase data = openWritableDatabase();
        try {
            String sql = "select * from searchs ";
            // mark is inserted verbatim as SQL, so it must be a complete condition such as search
            // like 'a%'.
            if (mark != null)
                sql += " where " + mark;
            sql += " order by data desc limit ?";
            // The limit is bound as text; with maxNum 5 at most the five most recent keywords come
            // back, and a negative value makes SQLite apply no limit.
            cur = data.rawQuery(sql, new String[]{"" + maxNum});

            while (cur.moveToNext()) {
                String search = cur.getString(cur.getColumnIndex("search"));
                searchs.add(search);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            closeDatabase(data);
        }
        return searchs;
    }


    /**
     * 关闭数据库
     *
     * @param targetDb SQLiteDatabase型，数据库连接实例
     */
    private synchronized void closeDatabase(SQLiteDatabase targetDb) {
        // Skips null, as happens when opening the database threw before the variable was assigned.
        if (targetDb != null) {
            try {
                targetDb.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
