/*
 * Gives the ViewPager fragments taken by position from a list the caller owns. The page count is
 * the list size, so changes to the list need notifyDataSetChanged.
 */
package com.zallelin.Individual;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *  我的课程碎片填充适配器<br>
 *
 *   初始化时在MyCourseActivity中fm传进，
 *   fragList传进碎片集合,并调用notify刷新
 */
public class MyCoursePagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG="MyCoursePagerAdapter";
	private FragmentTransaction mCurTransaction;
	private ArrayList fragList;
	private FragmentManager fm;
	private FragmentTransaction beginTransaction;
	private String type;
	private Fragment mCurrentPrimaryItem;
	private JSONObject object;
	//课程目录，相关课程，课程视频
	private String cd_dCatalog,cr_relatedCourse,co_video,co_course;

	public MyCoursePagerAdapter(FragmentManager fm,ArrayList fragList) {
		super(fm);
		this.fm=fm;
		// The list is kept by reference, so the activity's later changes show through.
		this.fragList=fragList;
		this.notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return fragList.size();
	}

	@Override
	public Fragment getItem(int position) {
		// The unchecked cast requires every element to be a Fragment; an out-of-range position
		// throws from ArrayList.get.
		return (Fragment) fragList.get(position);
	}

}
