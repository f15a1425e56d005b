/*
 * Binds each collected-entry map, read by the keys title, class_hour and cover, to a row showing
 * its title, class hours and a cover image loaded over the network. getView reuses recycled rows
 * through a ViewHolder kept as the view's tag. initData then fills the text and starts the cover
 * load through downloadPictures. The adapter stores the caller's list reference rather than a
 * copy. Changes the fragment makes to that list appear after it calls notifyDataSetChanged.
 */
package com.zallelin.Individual;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.Course.CourseBitmapCache;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;

import java.util.List;
import java.util.Map;

public class MyCollectAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private String urlPath;
	private static class ViewHolder {
		TextView tv_title, tv_class_hour;
		ImageView iv_image;
		/**
		 * Keeps the pending image request for this row. When the row is recycled for another item,
		 * the old load is cancelled before a new one starts, so a slow reply cannot paint an
		 * earlier cover onto the reused row.
		 */
		ImageLoader.ImageContainer imageContainer;
	}

	// 缓存控件，避免重复查找控件
	private ViewHolder holder;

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
		// The id is just the position, so ids shift when an entry is removed from the list.
		return position;
	}

	// 构造函数
	public MyCollectAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		// The request queue comes from SingleRequestQueue. Each adapter builds its own ImageLoader
		// with a fresh CourseBitmapCache.
		mQueue = SingleRequestQueue.getRequestQueue(context);
		// 网络访问
		mImageLoader = new ImageLoader(mQueue, new CourseBitmapCache());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();

			// 布局填充器，获取Layout文件夹下面课程列表布局View
			convertView = View.inflate(context, R.layout.my_collect_adapter, null);

			// 找到控件
			initViews(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder as the tag, so the findViewById lookups
			// are skipped.
			holder = (ViewHolder) convertView.getTag();
		}

		// 将控件内填充内容，显示到屏幕上
		initData(position);

		return convertView;
	}

	/**
	 * 从资源文件取控件的资源
	 *
	 */
	private void initViews(View convertView) {
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tv_class_hour = (TextView) convertView.findViewById(R.id.tv_class_hour);
		holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
	}

	private void initData(int position) {
		String title = list.get(position).get("title");
		String classHour = list.get(position).get("class_hour");
		String cover = list.get(position).get("cover");
		holder.tv_title.setText(title);
		holder.tv_class_hour.setText(classHour);
		// cover is handed straight to the image loader as the request URL; a map without that key
		// gives null here.
		urlPath = cover;
		downloadPictures();
	}

	/**
	 * 以下方法为下载图片，有缓存，网络访问	 */
	private void downloadPictures() {
		// 下载图片，有缓存，网络访问
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv_image,
				R.drawable.img_commen_waiting, R.drawable.img_commen_waiting);
		// Only a row that loaded an image before has a container, so a newly inflated row skips
		// the cancel.
		if (holder.imageContainer != null) {
			holder.imageContainer.cancelRequest();
		}
		// The same waiting drawable is used as placeholder and error image, so a failed download
		// leaves the row showing the waiting picture.
		holder.imageContainer = mImageLoader.get(urlPath, listener);
	}
}
