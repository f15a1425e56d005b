/*
 * Renders search result rows. Each row shows a map's title and class_hour, and a Volley
 * ImageLoader loads its cover URL into an image using the shared request queue and
 * CourseBitmapCache. getView sets the holder field, initData fills that holder and sets urlPath,
 * and downloadPictures reads both, so these steps run in that order for one row at a time. The
 * list is the caller's own instance, so rows change when the caller edits it and calls
 * notifyDataSetChanged.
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
import com.zallelin.Course.CourseBitmapCache;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;

import java.util.List;
import java.util.Map;

public class SearchAdapter extends BaseAdapter{

	private Context context;
	private List<Map<String, String>> list;
	private ViewHolder holder;
	private ImageLoader mImageLoader;
	private String urlPath;
	private RequestQueue mQueue;
	
	public SearchAdapter(Context context, List<Map<String, String>> list)
	{
		this.context = context;
		this.list = list;
		// 单例模式实例化requestQueue
		mQueue = SingleRequestQueue.getRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new CourseBitmapCache());
	}
	
	/**
	 * 下载图片
	 */
	private void downloadPictures(){
		// The waiting image and the error image are the same placeholder. A recycled row first
		// cancels its earlier image request, so a slow download for the previous row cannot
		// overwrite the new cover.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv_image,
				R.drawable.img_commen_waiting, R.drawable.img_commen_waiting);
		if (holder.imageContainer != null) {
			holder.imageContainer.cancelRequest();
		}
		holder.imageContainer = mImageLoader.get(urlPath, listener);
	}
	
	private void initData(int position)
	{
		String title = list.get(position).get("title");
		String classHour = list.get(position).get("class_hour");
		String cover = list.get(position).get("cover");
		holder.tv_title.setText(title);
		holder.tv_class_hour.setText(classHour);
		
		urlPath = cover;
		downloadPictures();
	}
	
	private void initViews(View view) {
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tv_class_hour = (TextView) view.findViewById(R.id.tv_class_hour);
		holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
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
		// The position doubles as the id, so ids shift when rows are cleared or inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.home_search_adapter, null);
			initViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initData(position);
		return convertView;
	}
	
	private static class ViewHolder {
		TextView tv_title;
		TextView tv_class_hour;
		ImageView iv_image;
		ImageLoader.ImageContainer imageContainer;
	}

}
