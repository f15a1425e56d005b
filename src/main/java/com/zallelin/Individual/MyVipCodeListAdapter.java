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
 * 会员码列表: one row per redeemed member code (keys code, type, endTime). The page is the twin of
 * the study code list, so the rows use the same three-column my_studycode_list_adapter: code, the
 * member type, and the end date.
 */
public class MyVipCodeListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public MyVipCodeListAdapter(Context context, List<Map<String, String>> list) {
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
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_studycode_list_adapter, null);
			holder.tv_code = (TextView) convertView.findViewById(R.id.studycode);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_bookname);
			holder.tv_end_time = (TextView) convertView.findViewById(R.id.tv_addtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.tv_code.setText(map.get("code"));
		holder.tv_type.setText(map.get("type"));
		holder.tv_end_time.setText(map.get("endTime"));
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_code;
		TextView tv_type;
		TextView tv_end_time;
	}
}
