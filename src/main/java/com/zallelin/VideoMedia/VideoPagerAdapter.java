/*
 * Supplies the pages of a ViewPager from a fragment list the caller builds in advance. The page
 * count is the list size, and page i is the fragment at index i.
 */
package com.zallelin.VideoMedia;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 视频页面各Fragment的分页适配器
 */
public class VideoPagerAdapter extends FragmentStatePagerAdapter {
	private FragmentManager fm;
	private JSONObject object;
	private FragmentTransaction beginTransaction;

	/**
	 * This is a raw list, so nothing checks that its elements are fragments. Any element that is
	 * not a Fragment throws ClassCastException in getItem.
	 */
	private ArrayList fragList;
	private Fragment mCurrentPrimaryItem;
	private FragmentTransaction mCurTransaction;
	private String co_video;
	private String cr_relatedCourse;
	private String cd_dCatalog;
	private String co_course;
	
	private static final String TAG = "VideoPagerAdapter";

	public VideoPagerAdapter(FragmentManager fm, ArrayList fragList) {
		super(fm);
		this.fm = fm;
		this.fragList = fragList;
		notifyDataSetChanged();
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
		// getItem returns the same stored instance each time it is asked for a page, rather than
		// creating a new fragment.
		Fragment fg = (Fragment) fragList.get(position);
		return fg;
	}
}
