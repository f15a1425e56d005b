/*
 * Records downloaded files in an SQLite table, mapping each row to a DownloadFileBean and back.
 * The constructor opens one writable database through this instance's DBHelper, every operation
 * runs on it, and close() releases it along with the last cursor. Rows are deleted by _id, looked
 * up by file name, and have their state updated by store path plus URL. Both queries return rows
 * in ascending _id order.
 */
package com.zallelin.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.Individual.DownloadFileBean;

import java.util.ArrayList;
import java.util.List;

/**
 *@function :基本数据库访问，获取对象.一个表应对应一个DAO对象
 */
public class UserDao {
	public static final String USER_TABLE_NAME = "user_table";

	public static final String DB_NAME = "example.db";// 数据库名
	public static final int DB_VERSION = 1;// 数据库版本号
	//数据增加不同扥是升级数据库版本
	private Cursor cursor = null;
	private SQLiteDatabase db;// 数据库对象
	/**
	 * Each DAO owns its own helper, and close() closes only this instance's helper.
	 */
	private DBHelper dbHelper = null;
	
	public UserDao(Context context) {
		dbHelper = new DBHelper(context);// 构造数据库帮助类对象
		establishDb();
	}
	/**
	 * 实例化数据库
	 */
	private void establishDb() {
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
	}
	/**
	 * 关闭数据库
	 */
	public void close() {
		if (cursor != null) {
			cursor.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
		if (db != null) {
			db.close();
		}
	}
	
	/**
	 * Each row's eight columns are read by name, and a null cursor gives an empty list;
	 * getColumnIndex returns -1 for a column that is not in the result, so every column named here
	 * must be selected.
	 */
	ArrayList<DownloadFileBean> converCursorToList(Cursor cursor) {
		ArrayList<DownloadFileBean> result = new ArrayList<DownloadFileBean>();
		if (null != cursor) {
			while (cursor.moveToNext()) {
				DownloadFileBean info = new DownloadFileBean();
				info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				info.setStoreFilePath(cursor.getString(cursor.getColumnIndex("store_file_path")));
				info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				info.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
				info.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
				info.setClassHour(cursor.getString(cursor.getColumnIndex("class_hour")));
				info.setState(cursor.getInt(cursor.getColumnIndex("down_state")));
				info.setDataFromType(cursor.getInt(cursor.getColumnIndex("data_from_type")));
				result.add(info);
			}
		}

		return result;
	}

	/**
	 * 删除表中的一条记录
	 */

	public long deleteByCondition(DownloadFileBean userData) {
		// The int id becomes a string bind argument, e.g. 7 becomes "7"; the result is the number
		// of rows removed, 0 if none matched.
		int id=userData.getId();
		String[] whereArgs = { id + "" };
		long result = db.delete(USER_TABLE_NAME, "_id=?", whereArgs);

		return result;
	}
	/**
	 * 删除数据库表数据
	 */

	public long deleteAll() {
		return db.delete(USER_TABLE_NAME, null, null);
	}
	/**
	 * 向数据库中添加一条数据
	 * @param userData
	 * @return
	 */
	public long insert(DownloadFileBean userData) {
		StringBuffer sql1 = new StringBuffer();
		sql1.append("insert into ");
		sql1.append(USER_TABLE_NAME);
		sql1.append(" values(null,?,?,?,?,?,?,?)");
		// Seven columns are set and _id is left to the database; returns the new row id, or -1 if
		// the insert fails.
		ContentValues values = new ContentValues();
		values.put("store_file_path", userData.getStoreFilePath());
		values.put("url", userData.getUrl());
		values.put("course_name",userData.getCourseName());
		values.put("class_hour",userData.getClassHour());
		values.put("file_name", userData.getFileName());
		values.put("down_state", userData.getState());
		values.put("data_from_type", userData.getDataFromType());
		long result = db.insert(USER_TABLE_NAME, null, values);
		return result;
	}

	/**
	 * 查询数据库的所有数据
	 * @return
	 */
	public ArrayList<DownloadFileBean> queryUser(){
		StringBuffer sql = new StringBuffer();
		String subQuery = "select *  from "+USER_TABLE_NAME+" where 1=1 ";
		sql.append(subQuery);
		sql.append(" order by _id asc");
		// Closes the previous query's cursor before the field is reused.
		if (cursor != null) {
			cursor.close();
		}
		cursor =db.rawQuery(sql.toString(), null);
		ArrayList<DownloadFileBean> userlist = converCursorToList(cursor);
		return userlist;
	}
	
	/**
	 * 按文件名查询下载记录
	 * @return
	 */
	public ArrayList<DownloadFileBean> queryUserByCondition(DownloadFileBean userData){
		StringBuffer sql = new StringBuffer();
		String subQuery = "select *  from "+USER_TABLE_NAME+" where 1=1 ";
		List<String> param = new ArrayList<String>();
		sql.append(subQuery);
		// A null or empty file name adds no filter, so every row comes back, as in queryUser; the
		// base query's trailing space keeps "and" separated from "1=1".
		if (null != userData.getFileName() && !"".equals(userData.getFileName())) {
			sql.append("and file_name=?");
			param.add(userData.getFileName());
		}
		sql.append(" order by _id asc");
		
		String[] paramArr = null;
		
		if (param.size() > 0) {
			paramArr = new String[param.size()];
			param.toArray(paramArr);
		}
		
		if (cursor != null) {
			cursor.close();
		}
		cursor =db.rawQuery(sql.toString(), paramArr);
		ArrayList<DownloadFileBean> userlist = converCursorToList(cursor);
		return userlist;
	}
	
	/**
	 * 更新数据库表user中的下载状态
	 * @param userData
	 * 
	 * */
	public long update(DownloadFileBean userData) {
		ContentValues args = new ContentValues();
		// getState() can return null here; then no column is set and nothing is updated.
		if (null != userData.getState()) {
			args.put("down_state", userData.getState());
		}
		// Returns 0 without touching the database when there is nothing to set.
		if (args.size() == 0) {
			return 0;
		}
		// Rows must match both store_file_path and url; both values must be non-null, because a
		// null bind argument makes the update throw. The result is the number of rows changed.
		String[] whereArgs = { userData.getStoreFilePath(), userData.getUrl() };
		long result = db.update(USER_TABLE_NAME, args, "store_file_path=? AND url=?" , whereArgs);
		return result;
	}
	
}
