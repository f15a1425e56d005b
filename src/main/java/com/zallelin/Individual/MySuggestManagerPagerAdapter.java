/*
 * Serves pages from a caller-supplied list. getCount is the list's size and getItem casts the
 * element at the index to Fragment, so every element must be a Fragment. As a
 * FragmentStatePagerAdapter, it can destroy off-screen pages and keep only their saved state.
 */
package com.zallelin.Individual;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONObject;

public class MySuggestManagerPagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = "MyCoursePagerAdapter";
	private FragmentTransaction beginTransaction;
	private JSONObject object;
	private String co_course, co_video;
	private String cd_dCatalog;
	private String type;
	private String cr_relatedCourse;
	private FragmentManager fm;
	private ArrayList fragList;
	private FragmentTransaction mCurTransaction;
	private Fragment mCurrentPrimaryItem;

	/**
	 * The list is stored as passed, not copied, so later changes by the caller show up in getCount
	 * and getItem.
	 */
	public MySuggestManagerPagerAdapter(FragmentManager fm, ArrayList fragList) {
		super(fm);
		this.fm = fm;
		this.fragList = fragList;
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
	public Fragment getItem(int i) {
		return (Fragment) fragList.get(i);
	}

}
