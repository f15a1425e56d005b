/*
 * Inflates a radio group of course categories above a content container and swaps the matching
 * category panel into that container whenever the checked button changes. The five category panels
 * come from the second constructor and are stored in fields. initViews places the "all" panel
 * first, so the container holds one panel as soon as construction ends. After each swap, the text
 * of the checked radio button goes to the listener registered through setOnSelectListener, if one
 * is set.
 */
package com.zallelin.Course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zallelin.R;

/**
 * 视频课程的类别视图
 */
public class ViewAllCategories extends LinearLayout implements ViewBaseAction{

	/**
	 * Optional receiver of the checked category's label; null means changes only swap panels.
	 */
	private OnSelectListener mOnSelectListener;
	private static final String TAG = "FilterFirstView";
	private String showText;
	private int cfIdentification = -1;
	private int tEaraPosition = 1;
	private Context context;
	private ViewAllDevelopment viewAllDevelopment;
	private ViewFrontDevelopment viewFrontDevelopment;
	private ViewBackDevelopment viewBackDevelopment;
	private ViewMobileDevelopment viewMobileDevelopment;
	private ViewDbDevelopment viewDbDevelopment;
	private LinearLayout ll_content; //包裹的组件
	private RadioButton rb_allDevelopment; //全部
	private RadioButton rb_frontDevelopment; //前端开发
	private RadioButton rb_backDevelopment; //后端开发
	private RadioButton rb_mobileDevelopment; //移动开发
	private RadioButton rb_dbDevelopment; //数据库开发
	private RadioGroup rg_allClassification; //分类选择组

	public ViewAllCategories(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	// 回调接口
	public interface OnSelectListener {
		public void getValue(String showText);
	}
	
	/**
	 * The panels are assigned before init because initViews immediately adds viewAllDevelopment to
	 * the container. Calling init first would add the field's default null value instead.
	 */
	public ViewAllCategories(Context context, ViewAllDevelopment viewAllDevelopment, ViewBackDevelopment viewBackDevelopment, ViewMobileDevelopment viewMobileDevelopment, ViewDbDevelopment viewDbDevelopment, ViewFrontDevelopment viewFrontDevelopment) {
		super(context);
		this.context = context;
		this.viewAllDevelopment = viewAllDevelopment;
		this.viewFrontDevelopment = viewFrontDevelopment;
		this.viewBackDevelopment = viewBackDevelopment;
		this.viewMobileDevelopment = viewMobileDevelopment;
		this.viewDbDevelopment = viewDbDevelopment;
		init(context);
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children become children of this LinearLayout,
		// which lets the findViewById calls in initViews find them.
		mInflater.inflate(R.layout.course_view_all_categories, this, true);
		initViews();
		initListener();
	}

	private void initListener() {
	}

	private void initViews() {
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		rg_allClassification = (RadioGroup) findViewById(R.id.rg_allClassification);
		rb_allDevelopment = (RadioButton) findViewById(R.id.rb_allDevelopment);
		rb_mobileDevelopment = (RadioButton) findViewById(R.id.rb_mobileDevelopment);
		rb_frontDevelopment = (RadioButton) findViewById(R.id.rb_frontDevelopment);
		rb_backDevelopment = (RadioButton) findViewById(R.id.rb_backDevelopment);
		rb_mobileDevelopment = (RadioButton) findViewById(R.id.rb_mobileDevelopment);
		rb_dbDevelopment = (RadioButton) findViewById(R.id.rb_dbDevelopment);
		// Clears anything the layout declared inside ll_content so that only the "all" panel is
		// shown at start.
		ll_content.removeAllViews();
		ll_content.addView(viewAllDevelopment);
		radioGroupListener();
	}

	/**
	 * 页面变换
	 */
	private void radioGroupListener() {
		rg_allClassification.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The button is resolved from checkedId so its label can be reported after the
				// switch has swapped the panel.
				RadioButton rb = (RadioButton) findViewById(checkedId);
				switch(group.getCheckedRadioButtonId()) {
					//全部
					case R.id.rb_allDevelopment:
						// Every branch empties the container before adding, so exactly one panel
						// is visible. A panel added earlier must also lose its parent before it
						// can be added again on a later switch back, because Android rejects
						// adding a view that already has a parent.
						ll_content.removeAllViews();
						ll_content.addView(viewAllDevelopment);
						break;
					//后端开发
					case R.id.rb_backDevelopment:
						ll_content.removeAllViews();
						ll_content.addView(viewBackDevelopment);
						break;
					//移动开发
					case R.id.rb_mobileDevelopment:
						ll_content.removeAllViews();
						ll_content.addView(viewMobileDevelopment);
						break;
					//数据库
					case R.id.rb_dbDevelopment:
						ll_content.removeAllViews();
						ll_content.addView(viewDbDevelopment);
						break;
					//前端开发
					case R.id.rb_frontDevelopment:
						ll_content.removeAllViews();
						ll_content.addView(viewFrontDevelopment);
						break;
						// An id outside the five cases leaves the current panel in place, but the
						// listener below is still notified.
						default:
							break;
				}
				// Reporting happens after the swap, so the listener sees the new panel already in
				// place; for example, checking the back-end button shows viewBackDevelopment and
				// then passes that button's text.
				if(mOnSelectListener != null){
					mOnSelectListener.getValue(rb.getText().toString());
				}
			}
		});
	}

	@Override
	public void show() {
		
	}

	@Override
	public void hide() {
		
	}
	
	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}
}
