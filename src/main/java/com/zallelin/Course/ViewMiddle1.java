/*
 * Like ViewMiddle, a plain LinearLayout that adds no views or behaviour.
 */
package com.zallelin.Course;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 筛选栏的中间面板；SecondFragment 只把它声明为字段类型
 */
public class ViewMiddle1 extends LinearLayout {

	public ViewMiddle1(Context context) {
		super(context);
	}
}
