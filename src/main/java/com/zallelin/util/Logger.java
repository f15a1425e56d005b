package com.zallelin.util;

import android.util.Log;

/**
 * 日志工具类
 * Writes to logcat only while DEBUG is on.
 */
public class Logger {

	/** 是否输出日志 */
	private static final boolean DEBUG = true;

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
