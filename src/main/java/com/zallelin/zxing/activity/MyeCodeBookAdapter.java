package com.zallelin.zxing.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallelin.R;

import java.util.List;
import java.util.Map;

/**
 * e学码图书列表: one row per book (or resource), showing its "bookname". getItem returns the
 * row's map, which the lists read on a tap.
 */
public class MyeCodeBookAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list, refilled in place before notifyDataSetChanged.
	 */
	private List<Map<String, String>> list;

	public MyeCodeBookAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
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
			convertView = View.inflate(context, R.layout.ecode_list_adapter, null);
			holder = new ViewHolder();
			holder.tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_bookname.setText(list.get(position).get("bookname")); // 书名
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_bookname;
	}
}
