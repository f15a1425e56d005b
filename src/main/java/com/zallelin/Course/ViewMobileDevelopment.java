/*
 * Inflates four mobile topic buttons from course_item_mobile and reports the label of the one
 * tapped. The buttons share this object as their click listener, and onClick sends the tapped
 * button's text to the listener registered through setOnSelectListener, if one is present.
 */
package com.zallelin.Course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.R;

public class ViewMobileDevelopment extends LinearLayout implements View.OnClickListener,ViewBaseAction{

	private OnSelectListener mOnSelectListener;
	private static final String TAG = "ViewMobileDevelopment";
	private String showText = "111";
	private TextView asd;
	private Button bn_android,bn_ios, bn_jquery_mobile, bn_api_cloud;

	// 回调接口
	public interface OnSelectListener {
		public void getValue(String showText);
	}

	public ViewMobileDevelopment(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view places the buttons where initViews can find them.
		mInflater.inflate(R.layout.course_item_mobile, this, true);
		initViews();					
	}

	/**
	 * Each id must be present in course_item_mobile, since every lookup result is used at once to
	 * attach the listener.
	 */
	private void initViews() {
		bn_android = (Button) findViewById(R.id.bn_android);
		bn_ios = (Button) findViewById(R.id.bn_ios);
		bn_jquery_mobile = (Button) findViewById(R.id.bn_jquery_mobile);
		bn_api_cloud = (Button) findViewById(R.id.bn_api_cloud);
		bn_android.setOnClickListener(this);
		bn_ios.setOnClickListener(this);
		bn_jquery_mobile.setOnClickListener(this);
		bn_api_cloud.setOnClickListener(this);
	}
	
	/**
	 * Returns "111", the initial value, because no shown code assigns showText.
	 */
	public String getShowText() {
		return showText;
	}

	@Override
	public void show() {
			
	}

	@Override
	public void hide() {
		
	}
	
	@Override
	public void onClick(View v) {
		// Resolves the tapped button by id in this panel, so tapping bn_android, for example,
		// sends its label.
		Button button = (Button) findViewById(v.getId());
		// With no listener set, nothing is reported.
		if(mOnSelectListener != null){
			mOnSelectListener.getValue(button.getText().toString());
		}
	}
	/**
	 * Overwrites any listener registered earlier.
	 */
	public void setOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}
}
