/*
 * Hosts five feedback-list fragments in a ViewPager under a row of five text tabs with a sliding
 * underline image. Tapping tab i selects page i. Each page change animates the underline from the
 * previous tab's offset to the new one, recolours the tabs and sizes the underline to one tab's
 * width. Back presses go first to the all-feedback fragment, which can consume them, and otherwise
 * to the default handling.
 */
package com.zallelin.Individual;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.R;

import java.util.ArrayList;

public class MySuggestManagerListActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "MySuggestListAllActivity";

	private ViewPager vp_suggest;
	private LinearLayout ll_all_lable;
	private ImageView iv_picture;
	private ImageView iv_back;

	private TextView tv_label1;
	private TextView tv_label2;
	private TextView tv_label3;
	private TextView tv_label4;
	private TextView tv_label5;
	private ArrayList list;

	private MySuggestManagerAllFragment allFragment;
	private MySuggestManagerContentFragment contentFragment;
	private MySuggestManagerProductFragment productFragment;
	private MySuggestManagerTechnologyFragment technologyFragment;
	private MySuggestManagerOtherFragment otherFragment;

	/**
	 * 0-all_suggest;1:content_suggest;2:product_suggest
	 * 3:technology_suggest;4:other_suggest
	 */
	private int currIndex = 0;
	/**
	 * Stays 0 until it is read from tv_label1, because a view has no width before layout.
	 */
	private int textViewW = 0;// 下划线的宽度

	private void initView() {
		vp_suggest = (ViewPager) findViewById(R.id.vp_suggest);
		ll_all_lable = (LinearLayout) findViewById(R.id.ll_all_lable);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_label1 = (TextView) findViewById(R.id.tv_label1);
		tv_label2 = (TextView) findViewById(R.id.tv_label2);
		tv_label3 = (TextView) findViewById(R.id.tv_label3);
		tv_label4 = (TextView) findViewById(R.id.tv_label4);
		tv_label5 = (TextView) findViewById(R.id.tv_label5);

		iv_back.setOnClickListener(this);

		// Each label's index is the position of its fragment in list, so the order here and in
		// initViewPager must match.
		tv_label1.setOnClickListener(new MyLableOnClickListener(0));
		tv_label2.setOnClickListener(new MyLableOnClickListener(1));
		tv_label3.setOnClickListener(new MyLableOnClickListener(2));
		tv_label4.setOnClickListener(new MyLableOnClickListener(3));
		tv_label5.setOnClickListener(new MyLableOnClickListener(4));

	}

	private void initViewPager() {
		getIntent();
		list = new ArrayList();

		allFragment = new MySuggestManagerAllFragment();
		contentFragment = new MySuggestManagerContentFragment();
		productFragment = new MySuggestManagerProductFragment();
		technologyFragment = new MySuggestManagerTechnologyFragment();
		otherFragment = new MySuggestManagerOtherFragment();

		// Insertion order sets the page index: 0 all, 1 content, 2 product, 3 technology, 4 other.
		list.add(allFragment);

		list.add(contentFragment);
		list.add(productFragment);
		list.add(technologyFragment);
		list.add(otherFragment);

		MySuggestManagerPagerAdapter adapter = new MySuggestManagerPagerAdapter(getSupportFragmentManager(), list);
		vp_suggest.setAdapter(adapter);

		vp_suggest.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void setImageViewWidth(int width) {
		// 设置下划线图片的宽度

		if (width != iv_picture.getWidth()) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_picture.getLayoutParams();
			params.width = width;
			iv_picture.setLayoutParams(params);
		}
	}

	private void setTextTitleSelectedColor(int currentPager) {
		int childCount = ll_all_lable.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Every child of ll_all_lable is cast to TextView, and child i is treated as the tab
			// for page i.
			TextView tv = (TextView) ll_all_lable.getChildAt(i);
			if (currentPager == i) {
				tv.setTextColor(0xff07A6E6);// 选中颜色
			} else {
				tv.setTextColor(0xffA6A6A6);// 未选中颜色
			}
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * 页面被选中事件
		 */
		@Override
		public void onPageSelected(int currentPager) {

			if (textViewW == 0) {
				// 获取带一个文字的宽度
				textViewW = tv_label1.getWidth();
			}
			// 从哪里开始滑动：每次滑动都有一个偏移量 = （从第几个开始滑动 * 每个文字的宽度）
			Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * currentPager, 0, 0);
			// 设置下划线当前位置的序号
			currIndex = currentPager;
			// 下划线停留在滑动位置
			animation.setFillAfter(true);
			// 表示动画时长
			animation.setDuration(300);
			// 启动动画
			iv_picture.startAnimation(animation);

			// 设置被选中动态背景
			setTextTitleSelectedColor(currentPager);

			// 设置下划线图片的宽度
			setImageViewWidth(textViewW);
		}

		/**
		 * 页面滑动事件
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

			// Scrolling can happen before any page is selected, so the tab width and underline
			// size are set here as well.
			if (textViewW == 0) {
				// 获取带一个文字的宽度
				textViewW = tv_label1.getWidth();
				// 设置下划线图片的宽度
				setImageViewWidth(textViewW);
			}
		}

		/**
		 * 页面滑动状态改变事件
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	private class MyLableOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyLableOnClickListener(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			vp_suggest.setCurrentItem(index);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_suggest_list_all);
		initView();
		initViewPager();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the all-feedback fragment is asked; the other fragments never see the key unless
		// the default handling passes it on.
		if (allFragment instanceof MySuggestManagerAllFragment) {
			if (allFragment.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		}

	}

}
