/*
 * Declares the home-screen data requests. Each method takes a Context, the Handler that receives
 * the reply, the URL and an int tag, and search also takes a map of parameters.
 * AchievementRankingActivity passes RANKING_LIST as the tag and expects a message with that
 * what-code that carries the reply as a String.
 */
package com.zallelin.Home;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public interface HomeInterface {
	void obtainHomeNewClassData(Context context,Handler handler, String url, int listPeople);
	void obtainHomePageData(Context context,Handler handler, String url,int access_tag);
	//首页 - 排名排行榜
	public void getRankAchieveLists(Context context ,Handler handler, String url,int access_tag);
	//首页 - 男神女神
	public void getStarTeacher(Context context ,Handler handler, String url,int access_tag);
	//首页 - 坐截收割
	public void getSiegeCollection(Context context ,Handler handler, String url,int access_tag);
	//首页 - 阅读专区
	public void getReadingList(Context context, Handler handler, String url,int access_tag);
	//首页 - 搜索
	public void search(Context context ,Handler handler, String url,Map<String,String> params,int access_tag);
	//首页 - 索引体系
	public void getIndexSystemLists(Context context ,Handler handler, String url,int access_tag);

}
