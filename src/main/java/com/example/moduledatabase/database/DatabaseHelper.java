/*
 * Defines the SQLite schema of the app's database file, yjBrowser.db, and opens it through
 * Android's SQLiteOpenHelper. A static instance gives callers one shared helper, while the public
 * constructors also let code build separate helpers. SQLiteOpenHelper calls onCreate when a file
 * with no stored version is first opened, and onUpgrade when the stored version is below the one
 * passed in. Both run the same create-if-not-exists statements, so either path ends with the same
 * set of tables. Neither method alters or drops a table that already exists.
 */
package com.example.moduledatabase.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Nothing is created or upgraded when a helper is constructed; that work happens the first time a
 * database is requested from it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set lazily by getInstance and cleared by resetInstance; because it is public, other code can
     * also read or replace it directly.
     */
    public static DatabaseHelper instance = null;


    //简单方式
    public synchronized static DatabaseHelper getInstance(Context context) {
        // The context is used only on the first call, and later calls return the existing helper
        // whatever context they pass. The method is synchronized on the class, so two threads
        // calling at once still create just one helper.
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Clears only the static reference; a helper already handed out keeps working, and the next
     * getInstance call builds a new one.
     */
    public void resetInstance(){
        instance = null;
    }

    /**
     * Fixes the file name and schema version 50. Raising the version makes the next open of an
     * older file run onUpgrade, and going below the stored version makes SQLiteOpenHelper's
     * default onDowngrade throw.
     */
    public DatabaseHelper(Context context) {
        super(context, "yjBrowser.db", null, 50);
    }

    /**
     * Lets a caller choose the file name, cursor factory (null for the default) and version, with
     * the same onCreate and onUpgrade applied to that file.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction and records the version only after it
     * returns. If any statement throws, the whole set is rolled back and onCreate runs again on
     * the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Declares no primary key, so rows are told apart only by SQLite's implicit rowid.
        String sql = "create table if not exists list3(math text,url text)";
        db.execSQL(sql);
        // The type name String matches none of SQLite's type keywords, so those columns get
        // NUMERIC affinity: a text value such as "12345" written to them is stored as the integer
        // 12345.
        db.execSQL("create table if not exists download(_id integer primary key autoincrement,_state int,_amount int,_filelength int,_url String,_filename String,_medianame String,_taskname String,_picture String,_hashid String,_mid String,_mtype String,_durl String)");
        // VARCHAR(20) gives TEXT affinity, but SQLite does not enforce the length, so longer
        // keywords are stored whole. SearchHistoryStore reads data by position, so the column
        // order _id, search, data must stay as it is.
        db.execSQL("create table if not exists searchs(_id INTEGER PRIMARY KEY AUTOINCREMENT,search VARCHAR(20) ,data TEXT)");
        db.execSQL("create table if not exists homesearchs(_id INTEGER PRIMARY KEY AUTOINCREMENT,search VARCHAR(20) ,data TEXT)");
        // AUTOINCREMENT, used in every table here except list3, keeps deleted _id values from ever
        // being handed out again; SQLite tracks the highest id in sqlite_sequence.
        db.execSQL("create table if not exists historys(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,FAVICON TEXT,DATE TEXT)");
        db.execSQL("create table if not exists collects(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT ,FAVICON TEXT)");
        db.execSQL("create table if not exists lc_collects(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT ,FAVICON TEXT)");
        db.execSQL("create table if not exists reside_tips(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT)");
        db.execSQL("create table if not exists translate_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,question TEXT ,result TEXT,collect TEXT)");
        db.execSQL("create table if not exists custom_interface(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT ,url TEXT)");
        db.execSQL("create table if not exists movies_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT,FAVICON TEXT,miyue TEXT,POSITION INTEGER)");
        db.execSQL("create table if not exists adblockv2(_id INTEGER PRIMARY KEY AUTOINCREMENT,RULE TEXT ,TYPE INT,HOST TEXT,EXTRA TEXT,DATE TEXT,MD5 TEXT)");
        db.execSQL("create table if not exists account(_id INTEGER PRIMARY KEY AUTOINCREMENT,DETAIL TEXT ,HOST INT ,MD5 TEXT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists myspt(_id INTEGER PRIMARY KEY AUTOINCREMENT,UID INT ,DETAIL INT ,MD5 TEXT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists collect_type(_id INTEGER PRIMARY KEY AUTOINCREMENT,NAME TEXT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists newcollect(_id INTEGER PRIMARY KEY AUTOINCREMENT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists greatblock(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,TYPE TEXT,DATE TEXT)");
        db.execSQL("create table if not exists downloadv4(_id INTEGER PRIMARY KEY AUTOINCREMENT,taskid TEXT,percent TEXT,DATE INT,url TEXT,ua TEXT,length TEXT,path TEXT,status TEXT,name TEXT,extra TEXT,weburl TEXT,speed TEXT)");
        db.execSQL("create table if not exists adwhite(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,DATE TEXT,TYPE TEXT)");
        db.execSQL("create table if not exists musicv3(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,DATE TEXT,COOKIE TEXT,CLASS TEXT,NAME TEXT,LOCALPATH TEXT,IMG TEXT)");
        db.execSQL("create table if not exists minipv3(_id INTEGER PRIMARY KEY AUTOINCREMENT,EXTRA TEXT,DATE TEXT,PLACE INTEGER,SERVICEID INTEGER)");
        db.execSQL("create table if not exists adblockLevel(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,DATE TEXT,LEVAL TEXT)");
        db.execSQL("create table if not exists homeappPlcae(_id INTEGER PRIMARY KEY AUTOINCREMENT,linkid TEXT,type TEXT,pos INTEGER)");
        // Each of the nine flag columns defaults to 2, so an insert that names only HOST, TITLE
        // and DATE gets 2 in all of them.
        db.execSQL("create table if not exists power(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,TITLE TEXT,DATE INT,APP INT DEFAULT 2,ALERT INT DEFAULT 2,VIDEO INT DEFAULT 2,COPY INT DEFAULT 2,OUT INT DEFAULT 2,PACE INT DEFAULT 2 ,DOWNLOAD INT DEFAULT 2,FIR INT DEFAULT 2,TWO INT DEFAULT 2)");
        db.execSQL("create table if not exists dingyue(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT,JSON TEXT,DATE INT)");
        db.execSQL("create table if not exists playerhistorys(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,ORIGINURL TEXT,URL TEXT,FAVICON TEXT,DATE TEXT,POS TEXT,DURING TEXT)");
        db.execSQL("create table if not exists blockhistorys(_id INTEGER PRIMARY KEY AUTOINCREMENT,rule_md5 TEXT ,rule_data TEXT,rule_type INT,hit_times TEXT,host TEXT,origin_url TEXT,block_url TEXT,last_hit TEXT)");
        db.execSQL("create table if not exists domblock(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,NAME TEXT)");
    }

    /**
     * Ignores oldVersion and newVersion and reruns the full create list. Tables missing from an
     * older file are added, while existing tables and their rows are left untouched. A column
     * added to one of these definitions therefore has no effect on a file that already holds that
     * table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Must stay in step with onCreate, or a table added only there would be absent from any
        // file upgraded from an older version.
        String sql = "create table if not exists list3(math text,url text)";
        db.execSQL(sql);
        db.execSQL("create table if not exists download(_id integer primary key autoincrement,_state int,_amount int,_filelength int,_url String,_filename String,_medianame String,_taskname String,_picture String,_hashid String,_mid String,_mtype String,_durl String)");
        db.execSQL("create table if not exists searchs(_id INTEGER PRIMARY KEY AUTOINCREMENT,search VARCHAR(20) ,data TEXT)");
        db.execSQL("create table if not exists homesearchs(_id INTEGER PRIMARY KEY AUTOINCREMENT,search VARCHAR(20) ,data TEXT)");
        db.execSQL("create table if not exists historys(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,FAVICON TEXT,DATE TEXT)");
        db.execSQL("create table if not exists collects(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT ,FAVICON TEXT)");
        db.execSQL("create table if not exists lc_collects(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT ,FAVICON TEXT)");
        db.execSQL("create table if not exists reside_tips(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT)");
        db.execSQL("create table if not exists translate_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,question TEXT ,result TEXT,collect TEXT)");
        db.execSQL("create table if not exists custom_interface(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT ,url TEXT)");
        db.execSQL("create table if not exists movies_history(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,URL TEXT,DATE TEXT,FAVICON TEXT,miyue TEXT,POSITION INTEGER)");
        db.execSQL("create table if not exists adblockv2(_id INTEGER PRIMARY KEY AUTOINCREMENT,RULE TEXT ,TYPE INT,HOST TEXT,EXTRA TEXT,DATE TEXT,MD5 TEXT)");
        db.execSQL("create table if not exists account(_id INTEGER PRIMARY KEY AUTOINCREMENT,DETAIL TEXT ,HOST INT ,MD5 TEXT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists myspt(_id INTEGER PRIMARY KEY AUTOINCREMENT,UID INT ,DETAIL INT ,MD5 TEXT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists collect_type(_id INTEGER PRIMARY KEY AUTOINCREMENT,NAME TEXT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists newcollect(_id INTEGER PRIMARY KEY AUTOINCREMENT,EXTRA TEXT,DATA TEXT)");
        db.execSQL("create table if not exists greatblock(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,TYPE TEXT,DATE TEXT)");
        db.execSQL("create table if not exists downloadv4(_id INTEGER PRIMARY KEY AUTOINCREMENT,taskid TEXT,percent TEXT,DATE INT,url TEXT,ua TEXT,length TEXT,path TEXT,status TEXT,name TEXT,extra TEXT,weburl TEXT,speed TEXT)");
        db.execSQL("create table if not exists adwhite(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,DATE TEXT,TYPE TEXT)");
        db.execSQL("create table if not exists musicv3(_id INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,DATE TEXT,COOKIE TEXT,CLASS TEXT,NAME TEXT,LOCALPATH TEXT,IMG TEXT)");
        db.execSQL("create table if not exists minipv3(_id INTEGER PRIMARY KEY AUTOINCREMENT,EXTRA TEXT,DATE TEXT,PLACE INTEGER,SERVICEID INTEGER)");
        db.execSQL("create table if not exists adblockLevel(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,DATE TEXT,LEVAL TEXT)");
        db.execSQL("create table if not exists homeappPlcae(_id INTEGER PRIMARY KEY AUTOINCREMENT,linkid TEXT,type TEXT,pos INTEGER)");
        db.execSQL("create table if not exists power(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,TITLE TEXT,DATE INT,APP INT DEFAULT 2,ALERT INT DEFAULT 2,VIDEO INT DEFAULT 2,COPY INT DEFAULT 2,OUT INT DEFAULT 2,PACE INT DEFAULT 2 ,DOWNLOAD INT DEFAULT 2,FIR INT DEFAULT 2,TWO INT DEFAULT 2)");
        db.execSQL("create table if not exists dingyue(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT,JSON TEXT,DATE INT)");
        db.execSQL("create table if not exists playerhistorys(_id INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT ,ORIGINURL TEXT,URL TEXT,FAVICON TEXT,DATE TEXT,POS TEXT,DURING TEXT)");
        db.execSQL("create table if not exists blockhistorys(_id INTEGER PRIMARY KEY AUTOINCREMENT,rule_md5 TEXT ,rule_data TEXT,rule_type INT,hit_times TEXT,host TEXT,origin_url TEXT,block_url TEXT,last_hit TEXT)");
        db.execSQL("create table if not exists domblock(_id INTEGER PRIMARY KEY AUTOINCREMENT,HOST TEXT,NAME TEXT)");
    }
}
