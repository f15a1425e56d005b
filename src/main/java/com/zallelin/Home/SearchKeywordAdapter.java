package com.zallelin.Home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallelin.R;

import java.util.ArrayList;

/**
 * 搜索历史: one grid cell per stored keyword. getItem returns the SearchKeywordBean, which the
 * grid's click listener reads.
 */
public class SearchKeywordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list, refilled in place before notifyDataSetChanged.
	 */
	private ArrayList<SearchKeywordBean> keywordList;

	public SearchKeywordAdapter(Context context, ArrayList<SearchKeywordBean> keywordList) {
		this.context = context;
		this.keywordList = keywordList;
	}

	@Override
	public int getCount() {
		return keywordList.size();
	}

	@Override
	public Object getItem(int position) {
		return keywordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.home_search_grid_item_arg, null);
			holder = new ViewHolder();
			holder.bn_item = (TextView) convertView.findViewById(R.id.bn_item);
			// The cell only shows the text; taps go to the grid's OnItemClickListener.
			holder.bn_item.setClickable(false);
			holder.bn_item.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bn_item.setText(keywordList.get(position).getKeyword());
		return convertView;
	}

	private static class ViewHolder {
		TextView bn_item; // 关键字
	}
}
