/*
 * Inflates a grid of 22 course-topic buttons covering front-end, back-end, mobile and database
 * topics, and reports the label of whichever button is tapped. Every button uses this object as
 * its click listener, so onClick resolves the tapped button and forwards its text to the
 * OnSelectListener set through setOnSelectListener. Taps made while no listener is set are
 * ignored.
 */
package com.zallelin.Course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zallelin.R;

public class ViewAllDevelopment extends LinearLayout implements View.OnClickListener,ViewBaseAction{

	private OnSelectListener mOnSelectListener;
	private static final String TAG = "ViewAllDevelopment";
	/**
	 * Returned by getShowText; no shown code assigns it after initialization.
	 */
	private String showText = "111";
	public static final int CHOOSE_ITEM = 0X1009;
	private Button bn_html,bn_css,bn_html5,bn_css3,bn_javaScript,bn_jQuery,bn_java,bn_c_language,bn_c_more_more,bn_c_well,
			bn_javaweb,bn_php,bn_jsp,bn_asp_net,bn_android,bn_ios,bn_jquery_mobile,bn_api_cloud,bn_oracle,bn_mysql,
			bn_sql_server,bn_sql;

	// 回调接口
	public interface OnSelectListener {
		public void getValue(String showText);
	}

	public ViewAllDevelopment(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view puts the buttons in its own tree, which the lookups in initViews
		// depend on.
		mInflater.inflate(R.layout.course_item_all, this, true);
		initViews();					
	}

	/**
	 * Every id looked up here must exist in course_item_all, because each result is dereferenced
	 * at once when its click listener is set.
	 */
	private void initViews() {
		bn_html = (Button) findViewById(R.id.bn_html);
		bn_css = (Button) findViewById(R.id.bn_css);
		bn_html5 = (Button) findViewById(R.id.bn_html5);
		bn_css3 = (Button) findViewById(R.id.bn_css3);
		bn_javaScript = (Button) findViewById(R.id.bn_javaScript);
		bn_jQuery = (Button) findViewById(R.id.bn_jQuery);
		bn_java = (Button) findViewById(R.id.bn_java);
		bn_c_more_more = (Button) findViewById(R.id.bn_c_more_more);
		bn_c_well = (Button) findViewById(R.id.bn_c_well);
		bn_c_language = (Button) findViewById(R.id.bn_c_language);
		bn_javaweb = (Button) findViewById(R.id.bn_javaweb);
		bn_php = (Button) findViewById(R.id.bn_php);
		bn_jsp = (Button) findViewById(R.id.bn_jsp);
		bn_asp_net = (Button) findViewById(R.id.bn_asp_net);
		bn_android = (Button) findViewById(R.id.bn_android);
		bn_ios = (Button) findViewById(R.id.bn_ios);
		bn_jquery_mobile = (Button) findViewById(R.id.bn_jquery_mobile);
		bn_api_cloud = (Button) findViewById(R.id.bn_api_cloud);
		bn_oracle = (Button) findViewById(R.id.bn_oracle);
		bn_mysql = (Button) findViewById(R.id.bn_mysql);
		bn_sql_server = (Button) findViewById(R.id.bn_sql_server);
		bn_sql = (Button) findViewById(R.id.bn_sql);
		bn_html.setOnClickListener(this);
		bn_css.setOnClickListener(this);
		bn_html5.setOnClickListener(this);
		bn_css3.setOnClickListener(this);
		bn_javaScript.setOnClickListener(this);
		bn_jQuery.setOnClickListener(this);
		bn_java.setOnClickListener(this);
		bn_c_more_more.setOnClickListener(this);
		bn_c_well.setOnClickListener(this);
		bn_c_language.setOnClickListener(this);
		bn_javaweb.setOnClickListener(this);
		bn_php.setOnClickListener(this);
		bn_jsp.setOnClickListener(this);
		bn_asp_net.setOnClickListener(this);
		bn_android.setOnClickListener(this);
		bn_ios.setOnClickListener(this);
		bn_jquery_mobile.setOnClickListener(this);
		bn_api_cloud.setOnClickListener(this);
		bn_oracle.setOnClickListener(this);
		bn_mysql.setOnClickListener(this);
		bn_sql_server.setOnClickListener(this);
		bn_sql.setOnClickListener(this);
	}
	
	/**
	 * Always yields the initial value "111", since nothing shown changes showText.
	 */
	public String getShowText() {
		return showText;
	}

	/**
	 * Required by ViewBaseAction; this panel does nothing on show or hide.
	 */
	@Override
	public void show() {
			
	}

	@Override
	public void hide() {
		
	}
	
	@Override
	public void onClick(View v) {
		// The lookup searches this panel's tree by the clicked view's id, which finds the tapped
		// button; tapping bn_php, for instance, sends that button's label.
		Button button = (Button) findViewById(v.getId());
		if(mOnSelectListener != null){
			mOnSelectListener.getValue(button.getText().toString());
		}
	}
	/**
	 * Replaces any earlier listener; null silences taps.
	 */
	public void setOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}
}
