/*
 * ListView that, inside a ScrollView, reports the full height of all its rows; only onMeasure
 * differs from the stock widget.
 */
package com.zallelin.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在ScrollView中时显示全部内容的ListView
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure every row, so the list is as tall as its content.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Shifted right by two because a MeasureSpec keeps its mode in the top two bits, so the
		// size must fit in the remaining thirty.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
