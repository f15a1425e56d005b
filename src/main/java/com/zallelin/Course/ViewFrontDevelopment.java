/*
 * Inflates six front-end topic buttons from course_item_front and reports the label of the one
 * tapped. Every button uses this object as its click listener, so onClick forwards the tapped
 * button's text to the listener registered through setOnSelectListener. Nothing is sent while no
 * listener is set.
 */
package com.zallelin.Course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zallelin.R;

public class ViewFrontDevelopment extends LinearLayout implements View.OnClickListener,ViewBaseAction{

	private OnSelectListener mOnSelectListener;
	private static final String TAG = "ViewFrontDevelopment";
	private String showText = "111";

	private Button bn_html,bn_css,bn_html5,bn_css3,bn_javaScript,bn_jQuery;

	// 回调接口
	public interface OnSelectListener {
		public void getValue(String showText);
	}

	public ViewFrontDevelopment(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Attaching the inflated layout here lets the lookups below search this panel's own tree.
		mInflater.inflate(R.layout.course_item_front, this, true);
		initViews();					
	}

	/**
	 * The six ids must exist in course_item_front, since each result is dereferenced when its
	 * listener is set.
	 */
	private void initViews() {
		bn_html = (Button) findViewById(R.id.bn_html);
		bn_css = (Button) findViewById(R.id.bn_css);
		bn_html5 = (Button) findViewById(R.id.bn_html5);
		bn_css3 = (Button) findViewById(R.id.bn_css3);
		bn_javaScript = (Button) findViewById(R.id.bn_javaScript);
		bn_jQuery = (Button) findViewById(R.id.bn_jQuery);
		bn_html.setOnClickListener(this);
		bn_css.setOnClickListener(this);
		bn_html5.setOnClickListener(this);
		bn_css3.setOnClickListener(this);
		bn_javaScript.setOnClickListener(this);
		bn_jQuery.setOnClickListener(this);
	}
	
	/**
	 * Yields the field's initial "111", which no shown code replaces.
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
		// Finds the tapped button by id within this panel; tapping bn_css, for instance, delivers
		// that button's label.
		Button button = (Button) findViewById(v.getId());
		// Without a listener the tap is ignored.
		if(mOnSelectListener != null){
			mOnSelectListener.getValue(button.getText().toString());
		}
	}

	/**
	 * A new call replaces the previous listener.
	 */
	public void setOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}
}
