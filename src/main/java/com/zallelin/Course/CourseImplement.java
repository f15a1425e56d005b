package com.zallelin.Course;

import android.content.Context;
import android.os.Handler;

import com.zallelin.util.SingleRequestQueue;

import org.json.JSONObject;

import java.util.Map;

/**
 * 对CourseInterface接口的实现
 * Each reply reaches the handler as what = requestCode. obj is the body String, or a JSONObject
 * for getCourseSystem; it is null when the request or the JSON fails.
 */
public class CourseImplement implements CourseInterface {

	//收藏课程
	@Override
	public void collectCourse(Context context, Handler handler, String URL, Map<String, String> params, int requestCode) {
		SingleRequestQueue.request(context, handler, URL, params, requestCode, false);
	}

	//取消收藏课程
	@Override
	public void cancelCollectCourse(Context context, Handler handler, String URL, Map<String, String> params, int requestCode) {
		SingleRequestQueue.request(context, handler, URL, params, requestCode, false);
	}

	//查询是否收藏此课程
	@Override
	public void isCollectCourse(Context context, Handler handler, String URL, Map<String, String> params, int requestCode) {
		SingleRequestQueue.request(context, handler, URL, params, requestCode, false);
	}

	//获取全部课程
	@Override
	public void getAllCourse(Context context, Handler handler, String URL, int requestCode) {
		SingleRequestQueue.request(context, handler, URL, null, requestCode, false);
	}

	//获取课程对应分类
	@Override
	public void getAllCategory(Context context, Handler handler, String URL, int requestCode) {
		SingleRequestQueue.request(context, handler, URL, null, requestCode, false);
	}

	//获取全部课程体系 (a JSONObject)
	@Override
	public void getCourseSystem(Context context, Handler handler, String URL, int requestCode) {
		SingleRequestQueue.request(context, handler, URL, null, requestCode, true);
	}
}
