/*
 * Adapts a flat list of catalog maps to rows. Each row layout holds both a chapter header and a
 * lesson line, and the type value chooses which one is visible. getView reuses or inflates the
 * row, keeps its ViewHolder in the tag and sets the shared holder field. initData then binds the
 * map at that position.
 */
package com.zallelin.Resource;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.R;

import java.util.List;
import java.util.Map;

public class ReadSystemOutlineAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private ViewHolder holder;

	public ReadSystemOutlineAdapter(Context context, List<Map<String, String>> list) {
		this.context=context;
		this.list = list;
	}

	@SuppressWarnings("deprecation")
	private void initData(int position) {

		// Type 0 shows the header with catalog_name and type 1 shows the lesson line. Because both
		// blocks check for an exact match, any other type leaves the row as it was last bound.
		String type = list.get(position).get("type");
		if ("0".equals(type)) {

			String catalogName = list.get(position).get("catalog_name");

			holder.tv_title_parent.setText(catalogName);
			holder. ll_title_parent.setVisibility(View.VISIBLE);
			holder. ll_title_sub.setVisibility(View.GONE);

		}

		if ("1".equals(type)) {

			// Lesson rows also read their text from catalog_name.
			String subName = list.get(position).get("catalog_name");
			String isPlaying = list.get(position).get("level_resource");


			holder. tv_title_sub.setText(subName);
			holder. ll_title_parent.setVisibility(View.GONE);
            holder.	ll_title_sub.setVisibility(View.VISIBLE);
            holder. iv_study_progress.setImageResource(R.drawable.ico_course_palyer_list_right_01);
            // The progress icon is set and then hidden, so it never shows on lesson rows.
            holder. iv_study_progress.setVisibility(View.GONE);
            // level_resource 0 gets the free badge and 1 gets the vip badge; any other value keeps
            // whatever badge a recycled row last had.
            if ("0".equals(isPlaying)) {
            	holder. free_vip.setImageResource(R.drawable.freebj);
            }
            
            if( "1".equals(isPlaying)){
            	holder.free_vip.setImageResource(R.drawable.vipbj);
            }
	
			
		}

	}

	private void initViews(View convertView) {
		holder. ll_title_parent = (LinearLayout) convertView
				.findViewById(R.id.ll_title_parent);
		holder. ll_title_sub = (LinearLayout) convertView
				.findViewById(R.id.ll_title_sub);
		holder. tv_title_parent = (TextView) convertView
				.findViewById(R.id.tv_title_parent);
		holder. tv_title_sub = (TextView) convertView
				.findViewById(R.id.tv_title_sub);
		holder. iv_study_progress = (ImageView) convertView
				.findViewById(R.id.iv_study_progress);
       holder.free_vip=(ImageView)convertView.findViewById(R.id.free_vip);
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
		// The holder field is reassigned here on each call, so initData always binds the row being
		// returned.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = View
					.inflate(context, R.layout.course_system_outline_adapter, null);

			initViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		initData(position);
		return convertView;
	}
	
	private static class ViewHolder{
		LinearLayout ll_title_parent;
		  LinearLayout ll_title_sub;
			TextView tv_title_parent;
			TextView tv_title_sub;
			ImageView iv_study_progress;
			 ImageView free_vip;
	}

}
