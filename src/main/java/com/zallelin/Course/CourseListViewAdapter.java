package com.zallelin.Course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zallelin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * CourseListViewActivity 的课程列表；每行使用 course_listview_adapter 布局。
 * The activity hands it no data, so the list holds no rows.
 */
public class CourseListViewAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	public CourseListViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.course_listview_adapter, null);
		}
		return convertView;
	}
}
