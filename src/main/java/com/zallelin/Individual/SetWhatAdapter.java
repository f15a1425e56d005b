package com.zallelin.Individual;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zallelin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习方向列表: one row per language (key title) with a check box; several may be checked. The
 * checked state of each row lives in the static map of setIsSelected/getIsSelected, which
 * SetWhatActivity reads when saving. The row's ViewHolder is its tag.
 */
public class SetWhatAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public SetWhatAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(Map<Integer, Boolean> isSelected) {
		SetWhatAdapter.isSelected = isSelected;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.my_set_what_adapter, null);
			holder.tv_what = (TextView) convertView.findViewById(R.id.tv_what);
			holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
			holder.cb_check.setOnCheckedChangeListener(new CheckedListener());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_what.setText(list.get(position).get("title"));
		Boolean checked = isSelected.get(position);
		boolean isChecked = checked != null && checked;
		// The tag is set first, so the listener records this bind under the row's own position.
		holder.cb_check.setTag(position);
		holder.cb_check.setChecked(isChecked);
		return convertView;
	}

	/**
	 * Stores each change of the box (made by SetWhatActivity's row click) in the map.
	 */
	private static class CheckedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Object position = buttonView.getTag();
			if (position instanceof Integer) {
				isSelected.put((Integer) position, isChecked);
			}
		}
	}

	public static class ViewHolder {
		TextView tv_what;
		CheckBox cb_check;
	}
}
