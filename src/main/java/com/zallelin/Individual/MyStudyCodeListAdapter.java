package com.zallelin.Individual;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallelin.R;

import java.util.List;
import java.util.Map;

/**
 * 学习码列表: one row per activated study code with its book and date (keys studyCode, bookName,
 * addtime; book_id is read by the activity on a tap). The caller's list is shown directly.
 */
public class MyStudyCodeListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private String[] keys;

	public MyStudyCodeListAdapter(Context context, List<Map<String, String>> list) {
		this(context, list, "studyCode", "bookName", "addtime");
	}

	/** Rows showing the three values under keys in the row's three columns. */
	protected MyStudyCodeListAdapter(Context context, List<Map<String, String>> list, String... keys) {
		this.context = context;
		this.list = list;
		this.keys = keys;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_studycode_list_adapter, null);
			holder.studycode = (TextView) convertView.findViewById(R.id.studycode);
			holder.tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
			holder.tv_addtime = (TextView) convertView.findViewById(R.id.tv_addtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.studycode.setText(map.get(keys[0]));
		holder.tv_bookname.setText(map.get(keys[1]));
		holder.tv_addtime.setText(map.get(keys[2]));
		return convertView;
	}

	private static class ViewHolder {
		TextView studycode;
		TextView tv_bookname;
		TextView tv_addtime;
	}
}
