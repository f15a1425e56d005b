/*
 * Shows a swipeable guide with one full-screen page per drawable in mDraws; the last page has a
 * button that opens FunctionHomePageActivity and closes this screen. onCreate calls initViews
 * before addInflate, because addInflate needs the inflater, the page list and the ViewPager that
 * initViews sets up. The adapter only attaches and detaches the views that addInflate built up
 * front.
 */
package com.zallelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zallelin.Menu.FunctionHomePageActivity;

import java.util.ArrayList;

/** 这是引导页面的类
 *
 */
public class GuidePageActivity extends Activity {
	
	private static final String TAG = "GuidePageActivity";
	
	/**定义布局变量*/
	private Button bt_immediatelyenter;
	private ViewPager mViewPager;
	private LayoutInflater inflater;
	private View layout;
	private ArrayList<View> mAllLayout;// 存放引导界面数据的布局集合
	/**
	 * The array order sets the page order, and the last entry is the one that gets the enter
	 * button.
	 */
	private int[] mDraws = {R.drawable.bg_guide_01, R.drawable.bg_guide_02,  
			R.drawable.bg_guide_03, R.drawable.bg_guide_04};
	
	/**
	 * Builds every page view up front. An empty mDraws builds nothing and leaves the pager without
	 * an adapter.
	 */
	private void addInflate() {
		if(mDraws.length == 0){
			return;
		}
		for (int i = 0; i < mDraws.length; i++) {  
            if (i == mDraws.length - 1) {// 如果是最后一页
            	layout = inflater.inflate(R.layout.guide_page_pageritem, null);
            	layout.setBackgroundResource(mDraws[i]);
            	bt_immediatelyenter = (Button)layout.findViewById(R.id.bt_immediatelyenter);
            	bt_immediatelyenter.setVisibility(View.VISIBLE);
            	bt_immediatelyenter.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//立即进入的“点击事件”
						startActivity(new Intent(GuidePageActivity.this,FunctionHomePageActivity.class));
						// Finishing takes the guide off the back stack, so Back from the home page
						// does not return here.
						GuidePageActivity.this.finish();
					}
				});
            } else {// 其他页面简单的加个背景就行了
            	layout = inflater.inflate(R.layout.guide_page_pageritem, null);
            	layout.setBackgroundResource(mDraws[i]);
            }
            mAllLayout.add(layout);// 将数据放入集合中
        }
		initAdapter();// 将集合中的数据传递到Adapter中
	}
	
	/** 将集合中的数据传递到Adapter中 */
	private void initAdapter() {
		mViewPager.setAdapter(new GuidePageAdapter());
	}

	/** 初始化视图 */
	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.vp_viewpager);// 布局引导性页面的布局
		inflater = getLayoutInflater();// 创建LayoutInflater
		mAllLayout = new ArrayList<View>();
	}
	
	
    /** 引导页面的适配器类*/
	public class GuidePageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Detaches the view but keeps it in mAllLayout, so swiping back reattaches the same
			// view.
			View view = mAllLayout.get(position);
			mViewPager.removeView(view);// 在ViewPager中删除一个视图
		}

		@Override
		public int getCount() { //数量
			// Matches the size of mAllLayout, because addInflate builds exactly one view per
			// drawable.
			return mDraws.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = mAllLayout.get(position);
			mViewPager.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity check pairs each page
			// with its view.
			return arg0 == arg1;
		}

	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status flag lets the guide background draw under the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.guide_page_activity);
		
		initViews();
		addInflate();
	}
	
}
