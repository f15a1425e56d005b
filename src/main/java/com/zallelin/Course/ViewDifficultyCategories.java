/*
 * Gives the inherited list panel three difficulty labels; the parent handles the taps and the
 * reporting.
 */
package com.zallelin.Course;

import android.content.Context;

/**
 * 课程“难易”筛选面板：初级 / 中级 / 高级 (showText "1" to "3")
 */
public class ViewDifficultyCategories extends ViewCurriculumCategories {

	private static final String[] ITEMS = { "初级", "中级", "高级" };

	public ViewDifficultyCategories(Context context) {
		super(context, ITEMS);
	}
}
