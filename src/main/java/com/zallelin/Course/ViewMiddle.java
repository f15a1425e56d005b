/*
 * An empty LinearLayout with no children, state or behaviour of its own.
 */
package com.zallelin.Course;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 筛选栏的中间面板；SecondFragment 只把它声明为字段类型
 */
public class ViewMiddle extends LinearLayout {

	public ViewMiddle(Context context) {
		super(context);
	}
}
