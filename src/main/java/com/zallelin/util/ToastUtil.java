/*
 * Both public methods funnel into showToastCenter, differing only in the Toast length constant
 * they pass.
 */
package com.zallelin.util;

import android.view.Gravity;
import android.widget.Toast;

import com.zallelin.MyApplication;

/**
 * 屏幕居中显示的吐司
 * Uses the application context, so callers pass no Context.
 */
public class ToastUtil {

	public static void showShortToastCenter(String msg) {
		showToastCenter(msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToastCenter(String msg) {
		showToastCenter(msg, Toast.LENGTH_LONG);
	}

	private static void showToastCenter(String msg, int duration) {
		Toast toast = Toast.makeText(MyApplication.getInstance(), msg, duration);
		// Zero x and y offsets keep the toast exactly at the screen centre.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
