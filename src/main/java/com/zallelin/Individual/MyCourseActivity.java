/*
 * Shows four course fragments in a ViewPager under a row of TextView labels, with an image that
 * slides beneath the selected label. onCreate must call initView before initViewPager, because
 * initViewPager uses the pager and labels that initView finds. The start page comes from the
 * intent's "index" extra. Label clicks and swipes both change the pager page, and the page
 * listener then moves the image, recolours the labels and updates currIndex.
 */
package com.zallelin.Individual;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zallelin.R;

import java.util.ArrayList;

public class MyCourseActivity extends FragmentActivity implements OnClickListener {
	private ViewPager vp_my_course;//适配器填充
	private ArrayList list;//我的课程碎片的存放集合
	private LinearLayout ll_all_lable;
	private TextView tv_label1,tv_label2,tv_label3,tv_label4;//标签文字标题[我的学习，学习完成,我的收藏,学习痕迹]
	private ImageView iv_picture,iv_back;//滚动图片和返回
	/**
	 * currIndex holds the page the image last slid to, because the next animation starts at
	 * textViewW * currIndex. textViewW stays 0 until a label has a measured width.
	 */
	private int viewPagerIndex=0,// page[0,1,2,3]
			currIndex = 0,//记录当前页面标签选中;用来传值给切换后的当前页面
			textViewW = 0;//标签文字宽度
	

	/** 初始化视图组件 */
	private void initView() {
		vp_my_course = (ViewPager) findViewById(R.id.vp_my_course);
		ll_all_lable = (LinearLayout) findViewById(R.id.ll_all_lable);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_label1 = (TextView) findViewById(R.id.tv_label1);
		tv_label2 = (TextView) findViewById(R.id.tv_label2);
		tv_label3 = (TextView) findViewById(R.id.tv_label3);
		tv_label4 = (TextView) findViewById(R.id.tv_label4);
		iv_back.setOnClickListener(this);
		// Label listeners only move the pager; the highlight and the animation come from
		// MyOnPageChangeListener.onPageSelected.
		tv_label1.setOnClickListener(new MyLableOnClickListener(0));
		tv_label2.setOnClickListener(new MyLableOnClickListener(1));
		tv_label3.setOnClickListener(new MyLableOnClickListener(2));
		tv_label4.setOnClickListener(new MyLableOnClickListener(3));
	}
	/** 页面标签事件 */
	private class MyLableOnClickListener implements OnClickListener {
		private int index = 0;
		public MyLableOnClickListener(int i) {
			index = i;
		}
		public void onClick(View v) {
			vp_my_course.setCurrentItem(index);
		}
	}
	/** 初始化viewpager填充碎片 */
	private void initViewPager() {
		// getExtras() is read with no null check, so the starting intent must carry extras; a
		// missing "index" key gives page 0.
		viewPagerIndex=this.getIntent().getExtras().getInt("index",0);
		currIndex=viewPagerIndex;//获取传过来的页面索引
		setTextTitleSelectedColor(currIndex);
		list=new ArrayList();
		//重置滚动图片的布局参数
		if(viewPagerIndex==0){
			LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 0);
			iv_picture.setLayoutParams(lp);
		}
		MyLearningFragment mLearning = new MyLearningFragment();
		MyLearnFinishedFragment mFinished = new MyLearnFinishedFragment();
		MyCollectFragment mCollect = new MyCollectFragment();
		MyScanFragment mScan=new MyScanFragment();
		list.add(mLearning);
		list.add(mFinished);
		list.add(mCollect);
		list.add(mScan);
		MyCoursePagerAdapter adapter=new MyCoursePagerAdapter(getSupportFragmentManager(), list);
		vp_my_course.setAdapter(adapter);
		vp_my_course.setCurrentItem(viewPagerIndex);//获取到值进行视图的显示
		// The listener is attached after setCurrentItem, so showing the start page fires no
		// onPageSelected; the label colour set earlier is what marks that page.
		vp_my_course.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	/**
	 * 根据标签文字变化更改图片移动的width
	 */
	private void setImageViewWidth(int textViewW) {
		// Params are only replaced when the width differs, which avoids a relayout on every scroll
		// callback. The cast requires LinearLayout params.
		if (textViewW != iv_picture.getWidth()) {
			LayoutParams params = (LayoutParams) iv_picture.getLayoutParams();
			params.width = textViewW;
			iv_picture.setLayoutParams(params);
		}
	}
	/**
	 * 设置标签文字色彩跟踪页面变化
	 */
	private void setTextTitleSelectedColor(int i) {
		// Labels map to pages by child order, and every child must be a TextView; the selected one
		// is blue and the rest grey.
		int count = ll_all_lable.getChildCount();
		for (int j = 0; j < count; j++) {
			TextView tv = (TextView) ll_all_lable.getChildAt(j);
			if (i == j) {
				tv.setTextColor(0xff07a6e6);
			} else {
				tv.setTextColor(0xffa6a6a6);
			}
		}
	}
	/** 页面跟随图片动画滑动切换监听 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// A label's width is 0 before layout, so it is read lazily on the first scroll and
			// then reused to size the image to one label.
			if (textViewW == 0)
				textViewW = tv_label1.getWidth();
			setImageViewWidth(textViewW);
		}
		public void onPageSelected(int position) {
			if (textViewW == 0)
				textViewW = tv_label1.getWidth();// 合理设置宽度
			//重置滚动图片的布局参数
			if(viewPagerIndex==2){
				LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				iv_picture.setLayoutParams(lp);
			}
			// Example: with labels 120 px wide, moving from page 1 to page 3 animates x from 120
			// to 360. Fill-after leaves the image at 360, which is where the next animation,
			// starting at 3 * 120, begins.
			Animation animation = new TranslateAnimation(
					textViewW * currIndex, textViewW * position, 0, 0);
			// currIndex is updated only after the animation is built, because the start offset
			// needs the old page.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			iv_picture.startAnimation(animation);
			setTextTitleSelectedColor(position);
			setImageViewWidth(textViewW);
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_course);
		initView();
		initViewPager();
	}
}
