/*
 * Keeps search keywords in one SQLite table and reads back the most recent ones. The constructor
 * opens a single writable database through DBHelper, and every insert, delete and query runs on
 * that handle until close(). Both queries turn their cursor into a SearchKeywordBean list through
 * converCursorToList and leave it in the cursor field, which querySearch and close() release.
 */
package com.zallelin.DB;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.Home.SearchKeywordBean;

import java.util.ArrayList;
import java.util.List;

/**
 *@function :基本数据库访问，获取对象.一个表应对应一个DAO对象
 */
public class SearchKeywordDao {
	public static final String SEARCH_KEYWORD_TABLE_NAME = "search_keyword_table";

	public static final int DB_VERSION = 1;// 数据库版本号
	//数据增加不同扥是升级数据库版本
	private Cursor cursor = null;
	private SQLiteDatabase db;// 数据库对象
	/**
	 * Static, so every instance shares it, and each constructor assigns a new helper to it.
	 */
	private static DBHelper dbHelper = null;
	
	public SearchKeywordDao(Context context) {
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
	
	ArrayList<SearchKeywordBean> converCursorToList(Cursor cursor) {
		ArrayList<SearchKeywordBean> result = new ArrayList<SearchKeywordBean>();
		if (null != cursor) {
			// A fresh cursor starts before its first row, so moveToNext visits every row; a null
			// cursor gives an empty list.
			while (cursor.moveToNext()) {
				SearchKeywordBean info = new SearchKeywordBean();
				info.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
				result.add(info);
			}
		}

		return result;
	}

	
	/**
	 * 删除数据库表数据
	 */

	public long deleteAll() {
		return db.delete(SEARCH_KEYWORD_TABLE_NAME, null, null);
	}
	/**
	 * 向数据库中添加一条数据
	 * @param searchKeywordBean
	 * @return
	 */
	public long insert(SearchKeywordBean searchKeywordBean) {
		StringBuffer sql1 = new StringBuffer();
		sql1.append("insert into ");
		sql1.append(SEARCH_KEYWORD_TABLE_NAME);
		sql1.append(" values(null,?,?)");
		ContentValues values = new ContentValues();
		values.put("keyword", searchKeywordBean.getKeyword());
		
		long result = db.insert(SEARCH_KEYWORD_TABLE_NAME, null, values);
		return result;
	}

	/**
	 * 查询最近的搜索关键字（去重，最多9条）
	 * @return
	 */
	@SuppressLint("NewApi")
	public ArrayList<SearchKeywordBean> querySearch(){
		String[] columns= {"keyword"};
		if (cursor != null) {
			cursor.close();
		}
		// distinct drops repeated keywords, "_id desc" puts the newest first, and "0,9" means
		// offset 0 with at most 9 rows; the trailing null is the CancellationSignal of the
		// overload that the NewApi suppression covers.
		cursor=db.query(true,SEARCH_KEYWORD_TABLE_NAME,columns,null,null,null,null,"_id desc","0,9",null);
		ArrayList<SearchKeywordBean> searchlist = converCursorToList(cursor);
		return searchlist;
	}
	
	/**
	 * 在最近的搜索关键字中按关键字查询
	 * @return
	 */
	public ArrayList<SearchKeywordBean> querySearchByCondition(SearchKeywordBean searchKeywordBean){
		StringBuffer sql = new StringBuffer();
		// The inner select keeps up to 9 distinct recent keywords; "where 1=1" lets the optional
		// filter be appended with "and".
		String subQuery = "select  keyword  from (select distinct keyword from "+SEARCH_KEYWORD_TABLE_NAME+" order by _id desc limit 0,9) b where 1=1 ";
		List<String> param = new ArrayList<String>();
		sql.append(subQuery);
		// A non-empty keyword yields at most one row, since the inner list is distinct; a null or
		// empty keyword adds no filter, so the whole recent list comes back and rawQuery gets null
		// selection args.
		if (null != searchKeywordBean.getKeyword() && !"".equals(searchKeywordBean.getKeyword())) {
			sql.append(" and keyword=? ");
			param.add(searchKeywordBean.getKeyword());
		}
		
		String[] paramArr = null;
		
		if (param.size() > 0) {
			paramArr = new String[param.size()];
			param.toArray(paramArr);
		}
		
		cursor =db.rawQuery(sql.toString(), paramArr);
		ArrayList<SearchKeywordBean> searchlist = converCursorToList(cursor);
		return searchlist;
	}
}
