/*
 * Filter panel that inflates a single-choice list of labels and reports each tap to the registered
 * OnSelectListener. Subclasses pass their own labels through the protected constructor. show and
 * hide do nothing, so ExpandTabView's calls to them have no effect here.
 */
package com.zallelin.Course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zallelin.R;

/**
 * 课程“类型”筛选面板：全部类型 / 课程 / 视频
 * A tap reports the 1-based option number as showText and the option label as id.
 * ViewLatestCategories and ViewDifficultyCategories reuse this panel with their own labels.
 */
public class ViewCurriculumCategories extends LinearLayout implements ViewBaseAction {

	private static final String TAG = "ViewCurriculumCategories";
	/**
	 * Labels used by the public constructor.
	 */
	private static final String[] ITEMS = { "全部类型", "课程", "视频" };
	private OnSelectListener mOnSelectListener;
	/**
	 * The same array feeds the adapter and the click handler, so a row position maps straight to
	 * its label.
	 */
	private String[] items;
	private ListView listView;

	// 回调接口
	public interface OnSelectListener {
		public void getValue(String showText, String id);
	}

	public ViewCurriculumCategories(Context context) {
		this(context, ITEMS);
	}

	protected ViewCurriculumCategories(Context context, String[] items) {
		super(context);
		this.items = items;
		init(context);
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.course_item_filter, this, true);
		listView = (ListView) findViewById(R.id.listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Each label is shown in tv_ranking_title_item of one choose_item row.
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.choose_item, R.id.tv_ranking_title_item, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the tapped row checked, so the current choice stays marked.
				listView.setItemChecked(position, true);
				if (mOnSelectListener != null) {
					// For example, tapping 视频 at position 2 reports ("3", "视频").
					mOnSelectListener.getValue(String.valueOf(position + 1), items[position]);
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
	 * Replaces any earlier listener; null stops the reports.
	 */
	public void setOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}
}
