package com.zallelin.Home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 首页列表: a ListView that shows all of its rows. It sits inside the page's ScrollView, so it
 * measures itself at full height and lets the ScrollView do the scrolling.
 */
public class ExplosiveListView extends ListView {

	public ExplosiveListView(Context context) {
		super(context);
	}

	public ExplosiveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExplosiveListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can hold makes ListView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
