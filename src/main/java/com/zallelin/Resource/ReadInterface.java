/*
 * Declares the data fetches for the reading screens; each call takes a Context, a Handler, a URL
 * or subject and a what code, and ReadSystemActivity handles the getBookInfo reply as a Message
 * with that what code whose obj is a JSON string.
 */
package com.zallelin.Resource;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public interface ReadInterface {

	void getReadingList(Context ctx, Handler handler, String url, int what);//读书课表

	void getReadBookIndex(Context ctx, Handler handler, String url, int what);//读书生活
	
	 void getStarTeacher(Context ctx, Handler handler, String url, int what);//明星教师

	/**
	 * map carries the request parameters; ReadSystemActivity puts only book_id in it.
	 */
	void getBookInfo(Context ctx, Handler handler, String url, Map<String, String> map, int what);//图书信息

	void obtainHomePageData(Context ctx, Handler handler, String url, int what);//首页数据

	void obtainHomeNewClassData(Context ctx, Handler handler, String url,int what);//新课发布
	

	
	void getRankAchieveLists(Context ctx, Handler handler, String subject, int what);//榜单报告
	
	void getIndexSystemLists(Context ctx, Handler handler, String subject, int what);//首页系列课程
	
	void getSiegeCollection(Context ctx,Handler handler,String subject,int what);//攻城狮合集
}
