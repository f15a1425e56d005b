/*
 * Inflates the eight back-end topic buttons from course_item_back and reports the label of the one
 * tapped. All eight share this object as their click listener, and onClick forwards the button
 * text to the listener set through setOnSelectListener, if any.
 */
package com.zallelin.Course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.R;

public class ViewBackDevelopment extends LinearLayout implements View.OnClickListener,ViewBaseAction{

	private OnSelectListener mOnSelectListener;
	private static final String TAG = "ViewMobileDevelopment";
	/**
	 * Returned unchanged by getShowText.
	 */
	private String showText = "111";
	private TextView asd;
	private Button bn_java,bn_c_language,bn_c_more_more,bn_c_well,
			bn_javaweb,bn_php,bn_jsp,bn_asp_net;

	// 回调接口
	public interface OnSelectListener {
		public void getValue(String showText);
	}

	public ViewBackDevelopment(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view is what lets initViews find the buttons through this panel's
		// findViewById.
		mInflater.inflate(R.layout.course_item_back, this, true);
		initViews();					
	}

	/**
	 * Each id must be present in course_item_back, since every lookup result is used immediately
	 * to set a listener.
	 */
	private void initViews() {
		bn_java = (Button) findViewById(R.id.bn_java);
		bn_c_more_more = (Button) findViewById(R.id.bn_c_more_more);
		bn_c_well = (Button) findViewById(R.id.bn_c_well);
		bn_c_language = (Button) findViewById(R.id.bn_c_language);
		bn_javaweb = (Button) findViewById(R.id.bn_javaweb);
		bn_php = (Button) findViewById(R.id.bn_php);
		bn_jsp = (Button) findViewById(R.id.bn_jsp);
		bn_asp_net = (Button) findViewById(R.id.bn_asp_net);
		bn_java.setOnClickListener(this);
		bn_c_more_more.setOnClickListener(this);
		bn_c_well.setOnClickListener(this);
		bn_c_language.setOnClickListener(this);
		bn_javaweb.setOnClickListener(this);
		bn_php.setOnClickListener(this);
		bn_jsp.setOnClickListener(this);
		bn_asp_net.setOnClickListener(this);
	}
	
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
		// The tapped button is found again by id within this panel, so its visible text can be
		// sent.
		Button button = (Button) findViewById(v.getId());
		// With no listener registered, the tap has no effect.
		if(mOnSelectListener != null){
			mOnSelectListener.getValue(button.getText().toString());
		}
	}

	/**
	 * A later call overwrites the earlier listener.
	 */
	public void setOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}
}
