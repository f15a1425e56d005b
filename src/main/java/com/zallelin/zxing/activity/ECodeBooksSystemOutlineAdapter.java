/*
 * Binds a flat catalog list to rows inflated from course_system_outline_adapter. Each entry's
 * "type" decides whether the row shows its parent block ("0") or its sub block ("1"), with
 * catalog_name rendered through Html.fromHtml. Rows are recycled through a ViewHolder kept as the
 * view's tag.
 */
package com.zallelin.zxing.activity;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.R;

import java.util.List;
import java.util.Map;

public class ECodeBooksSystemOutlineAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private static class ViewHolder {
		LinearLayout ll_title_parent;
		LinearLayout ll_title_sub;
		TextView tv_title_parent;
		TextView tv_title_sub;
		ImageView iv_study_progress;
		ImageView free_vip;
		ImageView iv_palyer;
	}
	/**
	 * A single holder field shared by all calls: getView sets it to the current row's holder just
	 * before initData writes into it.
	 */
	private ViewHolder holder;
	
	public ECodeBooksSystemOutlineAdapter(Context context,final List<Map<String, String>> list){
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
		// The row id is simply its position in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated and its child views looked up only once; recycled views reuse the
		// holder stored in their tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.course_system_outline_adapter, null);
			initViews(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		initData(position);
		return convertView;
	}

	private void initViews(View view) {
		holder.ll_title_parent = (LinearLayout) view.findViewById(R.id.ll_title_parent);
		holder.ll_title_sub = (LinearLayout) view.findViewById(R.id.ll_title_sub);
		holder.tv_title_parent = (TextView) view.findViewById(R.id.tv_title_parent);
		holder.tv_title_sub = (TextView) view.findViewById(R.id.tv_title_sub);
		holder.iv_study_progress = (ImageView) view.findViewById(R.id.iv_study_progress);
		holder.free_vip = (ImageView) view.findViewById(R.id.free_vip);
		holder.iv_palyer = (ImageView) view.findViewById(R.id.iv_palyer);
	}
	
	private void initData(int position) {

		// A row whose type is neither "0" nor "1" keeps the text and visibility left by whatever
		// row last used this recycled view.
		String type = list.get(position).get("type");
		if("0".equals(type)){
			String catalog_name = list.get(position).get("catalog_name");
			holder.tv_title_parent.setText(Html.fromHtml(catalog_name));
			holder.ll_title_parent.setVisibility(View.VISIBLE);
			holder.ll_title_sub.setVisibility(View.GONE);
			// The parent's entity_id is kept as the tag of its layout.
			holder.ll_title_parent.setTag(list.get(position).get("entity_id"));
		}
		if("1".equals(type)){
			String title = list.get(position).get("catalog_name");
			holder.tv_title_sub.setText(Html.fromHtml(title));
			
			holder.ll_title_parent.setVisibility(View.GONE);
			holder.ll_title_sub.setVisibility(View.VISIBLE);
			// Sub rows hide the play, vip and progress icons; INVISIBLE keeps the play icon's
			// space, while GONE removes the other two from the layout.
			holder.iv_palyer.setVisibility(View.INVISIBLE);
			holder.free_vip.setVisibility(View.GONE);
			holder.iv_study_progress.setVisibility(View.GONE);
		}
	}
}
