/*
 * Pages through a caller-supplied list of fragments, returning the element at a position cast to
 * Fragment and using the list's size as the page count. Page removal goes through
 * FragmentStatePagerAdapter, which saves a fragment's state when destroying it.
 */
package com.zallelin.Resource;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ReadSystemPagerAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = "CourseSystemPagerAdapter";
    private ArrayList fragList;
    private FragmentManager fm;

    public ReadSystemPagerAdapter(FragmentManager fm, ArrayList fragList,String yinyong) {
        super(fm);
        this.fm = fm;
        this.fragList = fragList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Every element must be a Fragment instance.
        return (Fragment) fragList.get(position);
    }

    @Override
    public int getCount() {
        return fragList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

}
