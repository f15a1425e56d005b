/*
 * Turns a caller-owned list of maps into a one-line popup list. Each inflated row stores its
 * single TextView directly as the tag, so a recycled row skips findViewById and needs no holder
 * class.
 */
package com.zallelin.Individual;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallelin.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * The choices of SetInformationActivity's popup (e.g. 保密/男/女): one row per map, showing its
 * title. The activity reads the tapped map's value itself.
 */
public class MySetInformationPopupAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, String>> list;

	public MySetInformationPopupAdapter(Context context, ArrayList<Map<String, String>> list) {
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
		// The position serves as the id, so ids follow list order rather than any value in the
		// map.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_name;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_set_information_popup_adapter, null);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(tv_name);
		} else {
			tv_name = (TextView) convertView.getTag();
		}
		// Only "title" is read, and a map without it yields a blank row.
		tv_name.setText(list.get(position).get("title"));
		return convertView;
	}
}
