/*
 * Holds the database file name and that file's version number.
 */
package com.example.moduledatabase.dao;

public class DbConfig {

	/** 数据库文件的版本 **/
	public static final int DB_VERSION = 50;
	/** 数据库文件的名称 */
	public static final String DB_NAME = "yjBrowser.db";
}
