package com.zallelin.Resource;

import android.content.Context;
import android.os.Handler;

import com.zallelin.util.SingleRequestQueue;

import org.json.JSONObject;

import java.util.Map;

/**
 * 对ReadInterface接口的实现
 * Each reply reaches the handler as what. obj is the body String, or a JSONObject where the
 * matching home-page call gives one; it is null when the request or the JSON fails.
 */
public class ReadImplement implements ReadInterface {

	//读书课表
	@Override
	public void getReadingList(Context context, Handler handler, String url, int what) {
		SingleRequestQueue.request(context, handler, url, null, what, false);
	}

	//读书生活 (a JSONObject)
	@Override
	public void getReadBookIndex(Context context, Handler handler, String url, int what) {
		SingleRequestQueue.request(context, handler, url, null, what, true);
	}

	//明星教师
	@Override
	public void getStarTeacher(Context context, Handler handler, String url, int what) {
		SingleRequestQueue.request(context, handler, url, null, what, false);
	}

	//图书信息
	@Override
	public void getBookInfo(Context context, Handler handler, String url, Map<String, String> params, int what) {
		SingleRequestQueue.request(context, handler, url, params, what, false);
	}

	//首页数据 (a JSONObject)
	@Override
	public void obtainHomePageData(Context context, Handler handler, String url, int what) {
		SingleRequestQueue.request(context, handler, url, null, what, true);
	}

	//新课发布 (a JSONObject)
	@Override
	public void obtainHomeNewClassData(Context context, Handler handler, String url, int what) {
		SingleRequestQueue.request(context, handler, url, null, what, true);
	}

	//榜单报告; the subject is requested as the url
	@Override
	public void getRankAchieveLists(Context context, Handler handler, String subject, int what) {
		SingleRequestQueue.request(context, handler, subject, null, what, false);
	}

	//首页系列课程 (a JSONObject)
	@Override
	public void getIndexSystemLists(Context context, Handler handler, String subject, int what) {
		SingleRequestQueue.request(context, handler, subject, null, what, true);
	}

	//攻城狮合集
	@Override
	public void getSiegeCollection(Context context, Handler handler, String subject, int what) {
		SingleRequestQueue.request(context, handler, subject, null, what, false);
	}
}
