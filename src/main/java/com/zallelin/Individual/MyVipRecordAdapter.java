/*
 * Binds each record map to a row layout and forwards taps on its renew and upgrade buttons to the
 * listeners the activity registers. getView reuses a recycled row through the ViewHolder stored as
 * its tag and points the shared holder field at it. initData then fills that holder from the map
 * at the given position. Each bind attaches fresh click listeners that capture the row position,
 * so a tap reports an index into the list the activity owns.
 */
package com.zallelin.Individual;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallelin.R;

import java.util.List;
import java.util.Map;

public class MyVipRecordAdapter extends BaseAdapter {

	private Context context;

	/**
	 * This field is reassigned on every getView call and read by initData, so getView must set it
	 * before calling initData.
	 */
	private ViewHolder holder;
	private OnRenewListener onRenewListener;
	private OnUpgradeListener upgradeListener;
	private List<Map<String, String>> list;


	public MyVipRecordAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		// The list is kept by reference, so rows the activity adds or clears appear after
		// notifyDataSetChanged.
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
		// Only a new row inflates the layout and looks up its views; a recycled row takes its
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.my_vip_record_adapter,
					null);
			initViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initData(position);
		return convertView;
	}



	private void initData(int position) {
		String level_name = list.get(position).get("level_name");
		String buy_num = list.get(position).get("buy_num");
		String start_time = list.get(position).get("start_time");
		String end_time = list.get(position).get("end_time");
		String note = list.get(position).get("note");

		// The level name is shown with "级会员" appended, for example "A级会员".
		holder.tv_level_name.setText(level_name+"级会员");
		holder.tv_buy_num.setText(buy_num);
		holder.tv_start_time.setText(start_time);
		holder.tv_end_time.setText(end_time);
		holder.tv_note.setText(note);
		// Rows whose level_name is "D" hide the upgrade button. Other levels show it and give it a
		// listener for this position.
		if (level_name.equals("D")){

			holder.bn_upgrade.setVisibility(View.GONE);
		}else {

			holder.bn_upgrade.setVisibility(View.VISIBLE);
			holder.bn_upgrade.setOnClickListener(new MyOnClickListener(position));
		}

		// Renew gets a listener on every row, whatever the level.
		holder.bn_renew.setOnClickListener(new MyOnClickListener(position));
	}

	private void initViews(View convertView) {
		holder.tv_level_name = ((TextView)convertView.findViewById(R.id.tv_level_name));
		holder.tv_buy_num = ((TextView)convertView.findViewById(R.id.tv_buy_num));
		holder.tv_start_time = ((TextView)convertView.findViewById(R.id.tv_start_time));
		holder.tv_end_time = ((TextView)convertView.findViewById(R.id.tv_end_time));
		holder.tv_note = ((TextView)convertView.findViewById(R.id.tv_note));
		holder.bn_renew = ((TextView)convertView.findViewById(R.id.bn_renew));
		holder.bn_upgrade = ((TextView)convertView.findViewById(R.id.bn_upgrade));
	}

	private static class ViewHolder {
		TextView tv_level_name;
		TextView tv_buy_num;
		TextView tv_start_time;
		TextView tv_end_time;
		TextView tv_note;
		TextView bn_renew;
		TextView bn_upgrade;
	}

	public interface OnRenewListener{
		void onRenew(int position);
	}

	public interface OnUpgradeListener{
		void onUpgrade(int position);
	}

	/**
	 * Picks the listener by the clicked view's id and passes the position captured at bind time.
	 */
	class MyOnClickListener implements View.OnClickListener
	{
		int position;
		MyOnClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
				case R.id.bn_renew:
					onRenewListener.onRenew(position);
					break;

				case R.id.bn_upgrade:
					upgradeListener.onUpgrade(position);
					break;
				
			
			}
		}
		
	}

	public OnRenewListener getOnRenewListener() {
		return onRenewListener;
	}

	public void setOnRenewListener(OnRenewListener onRenewListener) {
		this.onRenewListener = onRenewListener;
	}

	public OnUpgradeListener getUpgradeListener() {
		return upgradeListener;
	}

	public void setUpgradeListener(OnUpgradeListener upgradeListener) {
		this.upgradeListener = upgradeListener;
	}

}
