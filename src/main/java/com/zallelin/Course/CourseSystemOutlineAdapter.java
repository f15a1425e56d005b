/*
 * Renders the flattened course outline list, where each map's "type" picks the row layout. Type
 * "0" shows a catalog header with its catalog_name. Type "1" shows a video row with its title, a
 * free or VIP badge from level_resource and a progress icon from study_progress. getView reuses
 * rows through a ViewHolder kept in each view's tag, and stores the current one in the holder
 * field, which initViews and initData then fill.
 */
package com.zallelin.Course;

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

public class CourseSystemOutlineAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	/**
	 * The holder of the row being bound. getView sets it before calling initViews or initData, and
	 * both of them read it.
	 */
	private ViewHolder holder;
	
	public CourseSystemOutlineAdapter(Context context,
			List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	private void initData(int position) {

		// Every row contains both layouts and hides one of them, so a row recycled from the other
		// type still shows the right layout.
		String type = list.get(position).get("type");
		
		if("0".equals(type)){
			String title = list.get(position).get("catalog_name");
			holder.tv_title_parent.setText(title);
			
			holder.ll_title_parent.setVisibility(View.VISIBLE);
			holder.ll_title_sub.setVisibility(View.GONE);		
			
			// Keeps the catalog's entity_id on the header view as its tag.
			holder.ll_title_parent.setTag(list.get(position).get("entity_id"));
		}
		
		if("1".equals(type)){
			String title1 = list.get(position).get("title");
			String study_progress = list.get(position).get("study_progress");
			String level_resource = list.get(position).get("level_resource");

			holder.tv_title_sub.setText(title1);	
			
			holder.ll_title_parent.setVisibility(View.GONE);
			holder.ll_title_sub.setVisibility(View.VISIBLE);		
			
			// A level_resource other than "0" or "1", or a study_progress other than "0" to "2",
			// leaves the image unchanged. In a reused row that is the image set by the earlier
			// row.
			if("0".equals(level_resource)){
				holder.free_vip.setImageResource(R.drawable.freebj);
			}
			if("1".equals(level_resource)){
				holder.free_vip.setImageResource(R.drawable.vipbj);
			}
			if("0".equals(study_progress)){
				holder.iv_study_progress.setImageResource(R.drawable.ico_course_palyer_list_right_01);
			}
			if("1".equals(study_progress)){
				holder.iv_study_progress.setImageResource(R.drawable.ico_course_palyer_list_right_02);
			}
			if("2".equals(study_progress)){
				holder.iv_study_progress.setImageResource(R.drawable.ico_course_palyer_list_right_03);
			}
		}
	}

	private void initViews(View view) {
		
		holder.ll_title_parent = (LinearLayout) view.findViewById(R.id.ll_title_parent);//父标签布局
		holder.ll_title_sub  = (LinearLayout) view.findViewById(R.id.ll_title_sub);//子标签布局
		holder.tv_title_parent = (TextView) view.findViewById(R.id.tv_title_parent);//父标签
		holder.tv_title_sub = (TextView) view.findViewById(R.id.tv_title_sub);//子标签
		holder.iv_study_progress = (ImageView) view.findViewById(R.id.iv_study_progress);//学习进度
		holder.free_vip = (ImageView) view.findViewById(R.id.free_vip);//免费或VIP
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

		// A new row inflates the layout and stores its holder as the tag. A recycled row gets its
		// holder back from the tag, so findViewById runs only once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.course_system_outline_adapter, null);	
			initViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		initData(position);
		
		return convertView;
	}

	private static class ViewHolder {
		LinearLayout ll_title_parent, ll_title_sub;
		TextView tv_title_parent, tv_title_sub;
		ImageView iv_study_progress;
		ImageView free_vip;
	}
}
