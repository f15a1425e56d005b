/*
 * Binds a caller-owned list of credit-log maps to rows. Each inflated row keeps its three
 * TextViews in a holder stored in the row's tag, so a recycled row needs no further view lookups.
 * Only the credit text is changed before display.
 */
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
 * 积分明细: one row per credit log (keys addtime, credit, content). It reads the activity's list
 * directly, so changes appear after notifyDataSetChanged.
 */
public class MyIntegralDetailListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public MyIntegralDetailListAdapter(Context context, List<Map<String, String>> list) {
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
		// A null convertView means a new row, so the layout is inflated and its views are looked
		// up once; otherwise the holder comes from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_integral_detail_list_adapter, null);
			holder.tv_addtime = (TextView) convertView.findViewById(R.id.tv_addtime);
			holder.tv_credit = (TextView) convertView.findViewById(R.id.tv_credit);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		// A missing credit key stays null and skips the sign check; the other two fields also go
		// to setText as they are.
		String credit = map.get("credit");
		// A gain shows with its sign, e.g. "5" as "+5"; a spend keeps its "-".
		if (credit != null && !credit.startsWith("-") && !credit.startsWith("+")) {
			credit = "+" + credit;
		}
		holder.tv_addtime.setText(map.get("addtime"));
		holder.tv_credit.setText(credit);
		holder.tv_content.setText(map.get("content"));
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		TextView tv_addtime;
		TextView tv_credit;
		TextView tv_content;
	}
}
