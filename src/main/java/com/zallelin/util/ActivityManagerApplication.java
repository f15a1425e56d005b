/*
 * Activities are looked up by name in one static map. destoryActivity finishes the stored one
 * unless it is absent or already finishing. clearMap only forgets entries and finishes nothing.
 */
package com.zallelin.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称管理需要一起关闭的Activity
 */
public class ActivityManagerApplication {

	private static Map<String, Activity> destoryMap = new HashMap<String, Activity>();

	/**
	 * 销毁指定名称的Activity
	 */
	public static void destoryActivity(String activityName) {
		Activity activity = destoryMap.get(activityName);
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 清空记录
	 */
	public static void clearMap() {
		destoryMap.clear();
	}
}
