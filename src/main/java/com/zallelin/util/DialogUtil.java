/*
 * Shows a spinner loading dialog at once and returns it for the caller to dismiss.
 */
package com.zallelin.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框工具类
 */
public class DialogUtil {

	/**
	 * 显示"加载中"对话框, the caller dismisses it.
	 */
	public static ProgressDialog queryProgrees(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在加载,请稍候...");
		// Outside taps are ignored; the back key can still cancel it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}
