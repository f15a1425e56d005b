/*
 * Gives the inherited list panel two sort labels; for example, tapping 推荐 reports ("2", "推荐").
 */
package com.zallelin.Course;

import android.content.Context;

/**
 * 课程“热门”筛选面板：最热 / 推荐 (showText "1" / "2")
 */
public class ViewLatestCategories extends ViewCurriculumCategories {

	private static final String[] ITEMS = { "最热", "推荐" };

	public ViewLatestCategories(Context context) {
		super(context, ITEMS);
	}
}
