/*
 * Holds, in one shared instance, the per-tab data for the five-tab bottom menu as parallel arrays,
 * where index 0 to 4 picks the same tab in each array. The activity fills images and texts from
 * the id arrays, then swaps each icon between its selected and unselected drawable.
 */
package com.zallelin.Menu;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.R;

public class FunctionBottomViewItem {

    /**
     * Because the instance is static, it outlives any single activity, so each new activity that
     * calls initView overwrites images and texts with its own views.
     */
    public static FunctionBottomViewItem instance = null;
    /**
     * Sets the size of the view arrays and the bound of every loop over tabs. Any id or drawable
     * array read in those loops needs at least this many entries.
     */
    public int viewNum = 5;
    public ImageView images[] = new ImageView[viewNum];
    public TextView [] texts = new TextView[viewNum];
    public LinearLayout[] linears = new LinearLayout[viewNum];

    public static FunctionBottomViewItem getInstance () {
        if (instance == null)
            instance = new FunctionBottomViewItem();

        return instance;
    }

    public int[] images_id = new int[] {
            R.id.iv_homepage,
            R.id.iv_course,
            R.id.iv_resources,
            R.id.iv_individual,
            R.id.iv_community
    };

    public int[] texts_id = new int[] {
            R.id.tv_homepage,
            R.id.tv_course,
            R.id.tv_resources,
            R.id.tv_individual,
            R.id.tv_community
    };

    public int[] linears_id = new int[] {
            R.id.ll_homepage,
            R.id.ll_course,
            R.id.ll_resources,
            R.id.ll_individual,
            R.id.ll_individual,
            R.id.ll_community
    };

    /**
     * Index i is the highlighted icon for tab i. images_unselected holds the plain icon at the
     * same index.
     */
    public int[] images_selected = new int[] {
            R.drawable.ico_bottom_menu_01_2,
            R.drawable.ico_bottom_menu_02_2,
            R.drawable.ico_bottom_menu_03_2,
            R.drawable.ico_bottom_menu_04_2,
            R.drawable.bbs2,
    };

    public int[] images_unselected = new int[] {
            R.drawable.ico_bottom_menu_01,
            R.drawable.ico_bottom_menu_02,
            R.drawable.ico_bottom_menu_03,
            R.drawable.ico_bottom_menu_04,
            R.drawable.bbs1,
    };

    public int[] layouts_id = new int[] {
            R.layout.home_view_fragment,
            R.layout.course_view_fragment,
            R.layout.resources_view_fragment,
            R.layout.individual_view_fragment,
            R.layout.community_view_fragment,
    };
}
