/*
 * Inflates the four database topic buttons from course_item_db and reports the label of the one
 * tapped. Each button shares this object as its click listener, and onClick passes the button text
 * to the listener set through setOnSelectListener.
 */
package com.zallelin.Course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zallelin.R;

public class ViewDbDevelopment extends LinearLayout implements View.OnClickListener,ViewBaseAction{

	private OnSelectListener mOnSelectListener;
	private static final String TAG = "ViewDbDevelopment";
	private String showText = "111";

	private Button bn_oracle,bn_mysql, bn_sql_server, bn_sql;

	// 回调接口
	public interface OnSelectListener {
		public void getValue(String showText);
	}

	public ViewDbDevelopment(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this view makes the four buttons findable from initViews.
		mInflater.inflate(R.layout.course_item_db, this, true);
		initViews();					
	}

	/**
	 * All four ids must exist in course_item_db, because each lookup result is dereferenced right
	 * away.
	 */
	private void initViews() {
		bn_oracle = (Button) findViewById(R.id.bn_oracle);
		bn_mysql = (Button) findViewById(R.id.bn_mysql);
		bn_sql_server = (Button) findViewById(R.id.bn_sql_server);
		bn_sql = (Button) findViewById(R.id.bn_sql);
		bn_oracle.setOnClickListener(this);
		bn_mysql.setOnClickListener(this);
		bn_sql_server.setOnClickListener(this);
		bn_sql.setOnClickListener(this);
	}
	
	/**
	 * Returns "111", the only value showText ever holds in the shown code.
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
		// Resolves the tapped button by id inside this panel and sends its text, for example the
		// label of bn_mysql.
		Button button = (Button) findViewById(v.getId());
		// Taps before a listener is registered are dropped.
		if(mOnSelectListener != null){
			mOnSelectListener.getValue(button.getText().toString());
		}
	}

	/**
	 * Overwrites any earlier listener.
	 */
	public void setOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}
}
