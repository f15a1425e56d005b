/*
 * Binds each hot-course map to a row showing the course id, title, study count, class hours, a
 * course type label and a cover image. Covers load through a Volley ImageLoader on the shared
 * request queue with a HomeBitmapCache, and the waiting drawable serves as both placeholder and
 * error image. getView puts the holder of the row being bound in a field, tags the cover view with
 * the position and calls initJsonData. initJsonData fills the texts, maps the numeric type to its
 * label and starts the cover load.
 */
package com.zallelin.Home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;

import java.util.ArrayList;
import java.util.Map;

/**
 * 爆款课程列表adapter
 */

public class HomeExplosiveAdapter extends BaseAdapter {


	private static final String TAG = "HomeExplosiveAdapter";

	private String urlPath;

	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private ViewHolder holder;
	private ArrayList<Map<String, String>> listExplosive;
	private Context context;

	public HomeExplosiveAdapter(Context context, ArrayList<Map<String, String>> listExplosive) {
		this.context = context;
		this.listExplosive = listExplosive;
		mQueue = SingleRequestQueue.getRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new HomeBitmapCache());
	}

	private void DownloadPictures() {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv_coursePicture, R.drawable.img_commen_waiting, R.drawable.img_commen_waiting);
		// The listener shows img_commen_waiting until the bitmap arrives, and again if the load
		// fails.
		mImageLoader.get(urlPath, listener);

	}

	/**
	 * 初始化布局数据
	 */
	private void initJsonData(int position) {
			String title = listExplosive.get(position).get("title");
			String class_hour = listExplosive.get(position).get("class_hour");
			String study_num = listExplosive.get(position).get("study_num");
			String cover = listExplosive.get(position).get("cover");
			String courseId = listExplosive.get(position).get("course_id");
			String sztype = listExplosive.get(position).get("sztype");// 类型 0：实例，1：项目，2：模块，3：体系
			urlPath = cover;
			// tv_classification receives the course_id value from the map.
			holder.tv_classification.setText(courseId);
			holder.tv_courseTitle.setText(title);
			holder.tv_numPeople.setText(study_num);
			holder.tv_courseTime.setText(class_hour);
			// sztype must be non-null. The codes "0" to "3" map to "实例", "项目", "模块" and "体系", so
			// "2", for example, shows "模块"; any other code sets no text.
			if (sztype.equals("0")) {
				holder.tv_courseCategory.setText("实例");
			} else if (sztype.equals("1")) {
				holder.tv_courseCategory.setText("项目");
			} else if (sztype.equals("2")) {
				holder.tv_courseCategory.setText("模块");
			} else if (sztype.equals("3")) {
				holder.tv_courseCategory.setText("体系");
			}
			// 只在视图当前绑定的位置加载封面图片
			if (holder.iv_coursePicture.getTag() != null) {
				int pos = (Integer) holder.iv_coursePicture.getTag();
				if (pos == position) {
					DownloadPictures();
				}
			}
		
	}

	private void initViews(View view) {
		holder.tv_classification = (TextView) view.findViewById(R.id.tv_classification);
		holder.tv_courseTitle = (TextView) view.findViewById(R.id.tv_courseTitle);// 课程名称
		holder.tv_numPeople = (TextView) view.findViewById(R.id.tv_numPeople);// 课程人数
		holder.tv_courseTime = (TextView) view.findViewById(R.id.tv_courseTime);// 课时
		holder.tv_courseCategory = (TextView) view.findViewById(R.id.tv_courseCategory);// 课程类型
		holder.iv_coursePicture = (ImageView) view.findViewById(R.id.iv_coursePicture);

	}

	private static class ViewHolder {
		TextView tv_classification;// 分类
		TextView tv_courseTitle;// 课程名称
		TextView tv_numPeople;// 课程人数
		TextView tv_courseTime;// 课时
		TextView tv_courseCategory;// 课程类型（体系，项目，模块，实例）
		ImageView iv_coursePicture;

	}

	@Override
	public int getCount() {
		return listExplosive.size();
	}

	@Override
	public Object getItem(int position) {
		return listExplosive.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.home_explosive_adapter, null);
			initViews(convertView);
			// Records the position the view is bound to; initJsonData compares against it.
			holder.iv_coursePicture.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled view gets the new position, so the tag matches the row now bound.
			holder.iv_coursePicture.setTag(position);
		}
		initJsonData(position);

		return convertView;
	}

}
