package com.zallelin.Individual;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 职业列表: one row per choice (key title), with a check image on the chosen row. The check
 * visibility of each row comes from the map given to setIsSelected (View.VISIBLE or
 * View.GONE; a row without an entry is unchecked). The row's ViewHolder is its tag.
 */
public class SetCareerAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private static Map<Integer, Integer> isSelected = new HashMap<Integer, Integer>();

	public SetCareerAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	public static void setIsSelected(Map<Integer, Integer> isSelected) {
		SetCareerAdapter.isSelected = isSelected;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.my_set_career_adapter, null);
			holder.tv_career = (TextView) convertView.findViewById(R.id.tv_career);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_career.setText(list.get(position).get("title"));
		Integer visibility = isSelected.get(position);
		holder.iv_image.setVisibility(visibility != null && visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public static class ViewHolder {
		TextView tv_career;
		ImageView iv_image;
	}
}
