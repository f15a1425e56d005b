package com.zallelin.Home;

import android.content.Context;
import android.os.Handler;

import com.zallelin.util.SingleRequestQueue;

import java.util.Map;

/**
 * 对HomeInterface接口的实现
 * Each reply reaches the handler as what = the caller's tag. obj is the body String, or a
 * JSONObject for the three home-page calls; it is null when the request or the JSON fails.
 */
public class HomeImplement implements HomeInterface {

	//首页 - 新课发布
	@Override
	public void obtainHomeNewClassData(Context context, Handler handler, String url, int listPeople) {
		SingleRequestQueue.request(context, handler, url, null, listPeople, true);
	}

	//首页 - 热门课程
	@Override
	public void obtainHomePageData(Context context, Handler handler, String url, int access_tag) {
		SingleRequestQueue.request(context, handler, url, null, access_tag, true);
	}

	@Override
	public void getRankAchieveLists(Context context, Handler handler, String url, int access_tag) {
		SingleRequestQueue.request(context, handler, url, null, access_tag, false);
	}

	@Override
	public void getStarTeacher(Context context, Handler handler, String url, int access_tag) {
		SingleRequestQueue.request(context, handler, url, null, access_tag, false);
	}

	@Override
	public void getSiegeCollection(Context context, Handler handler, String url, int access_tag) {
		SingleRequestQueue.request(context, handler, url, null, access_tag, false);
	}

	@Override
	public void getReadingList(Context context, Handler handler, String url, int access_tag) {
		SingleRequestQueue.request(context, handler, url, null, access_tag, false);
	}

	@Override
	public void search(Context context, Handler handler, String url, Map<String, String> params, int access_tag) {
		SingleRequestQueue.request(context, handler, url, params, access_tag, false);
	}

	@Override
	public void getIndexSystemLists(Context context, Handler handler, String url, int access_tag) {
		SingleRequestQueue.request(context, handler, url, null, access_tag, true);
	}
}
