/*
 * Reports whether the running API level is at least the given one; equal passes.
 */
package com.zallelin.util;

import android.os.Build;

/**
 * Small platform checks.
 */
public class ToolUtils {

	/**
	 * 判断当前版本是否兼容目标版本的方法
	 */
	public static boolean isMethodsCompat(int versionCode) {
		return Build.VERSION.SDK_INT >= versionCode;
	}
}
