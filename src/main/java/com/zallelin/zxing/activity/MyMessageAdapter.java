package com.zallelin.zxing.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.R;

import java.util.List;
import java.util.Map;

/**
 * Lists messages. Each map supplies "title", "content", "dateline" and "new".
 */
public class MyMessageAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private static class ViewHolder {
		LinearLayout ll_item;
		TextView tv_title;
		TextView tv_date_line;
		TextView tv_is_read;
		TextView tv_content;
	}
	private ViewHolder holder;
	
	public MyMessageAdapter(Context context, List<Map<String, String>> list){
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
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.my_message_adapter, null);
			initViews(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		initData(position);
		return convertView;
	}

	private void initViews(View view) {
		holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tv_date_line = (TextView) view.findViewById(R.id.tv_date_line);
		holder.tv_is_read = (TextView) view.findViewById(R.id.tv_is_read);
		holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
	}
	
	private void initData(int position) {

		
		String title = list.get(position).get("title");
		String content = list.get(position).get("content");
		String dateline = list.get(position).get("dateline");
		String url = list.get(position).get("url");
		String isRead = list.get(position).get("new");
		// The title is skipped when it is null, empty or the literal text "null". A recycled view
		// then keeps the title of the previous row it showed.
		if(title != null && !"".equals(title) && !title.equals("null")){
			holder.tv_title.setText(title);
		}
		holder.tv_date_line.setText(dateline);
		holder.tv_content.setText(content);
		
		// Only "new" equal to "1" counts as unread and gets the green label. Any other value,
		// including a missing one, shows as read in grey.
		if("1".equals(isRead)){
			holder.tv_is_read.setText("未读");
			holder.tv_is_read.setBackgroundColor(Color.parseColor("#87b869"));
		}else{
			holder.tv_is_read.setText("已读");
			holder.tv_is_read.setBackgroundColor(Color.parseColor("#d9d9d9"));
		}
	}
}
