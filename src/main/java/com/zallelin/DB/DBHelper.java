/*
 * Opens the database named and versioned by UserDao's constants. It creates both tables on first
 * open and drops and recreates them when the version goes up. onCreate runs once for a fresh
 * database, and onUpgrade runs when DB_VERSION is above the stored version.
 */
package com.zallelin.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类: example.db with the download table (UserDao) and the search keyword table
 * (SearchKeywordDao).
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, UserDao.DB_NAME, null, UserDao.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// down_state holds the bean's state value (-1 unfinished, 0 done), not the in-memory
		// downState.
		db.execSQL("create table " + UserDao.USER_TABLE_NAME
				+ " (_id integer primary key autoincrement, store_file_path text, url text,"
				+ " course_name text, class_hour text, file_name text, down_state integer,"
				+ " data_from_type integer)");
		db.execSQL("create table " + SearchKeywordDao.SEARCH_KEYWORD_TABLE_NAME
				+ " (_id integer primary key autoincrement, keyword text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 版本升级时重建两张表
		db.execSQL("drop table if exists " + UserDao.USER_TABLE_NAME);
		db.execSQL("drop table if exists " + SearchKeywordDao.SEARCH_KEYWORD_TABLE_NAME);
		// An upgrade wipes every saved download record and all search history.
		onCreate(db);
	}
}
