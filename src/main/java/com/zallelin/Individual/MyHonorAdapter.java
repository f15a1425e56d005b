/*
 * Feeds a grid that shows each honor's image and the first ten characters of its addtime. getView
 * reuses or creates a row and stores that row's ViewHolder in the shared holder field. initData
 * and DownloadPictures both work through that field, so they must only run right after getView
 * sets it. Images come through a Volley ImageLoader on the app-wide request queue, and a
 * placeholder drawable is shown until they load or fail.
 */
package com.zallelin.Individual;

import android.content.Context;
import android.view.LayoutInflater;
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

public class MyHonorAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> list;
	private ViewHolder holder;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;

	public MyHonorAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		// Stored by reference, so changes the activity makes to this list appear after
		// notifyDataSetChanged.
		this.list = list;
		mQueue = SingleRequestQueue.getRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new CourseBitmapCache());
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void DownloadPictures(String url, ImageView view) {

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(view,
				R.drawable.img_commen_waiting, R.drawable.img_commen_waiting);
		// Cancels the request still pending for a recycled row, so an image for its old position
		// cannot land in it.
		if (holder.imageContainer != null) {
			holder.imageContainer.cancelRequest();
		}
		holder.imageContainer = mImageLoader.get(url, listener);

	}

	private void initViews(View view) {
		holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
		holder.tv_add_time = (TextView) view.findViewById(R.id.tv_add_time);

	}

	private void initData(int position) {

		String addtime = list.get(position).get("addtime");
		String honor_img = list.get(position).get("honor_img");
		

		// Expects addtime to have at least ten characters; only those are shown.
		holder.tv_add_time.setText(addtime.substring(0, 10));

		// 仅在该视图尚未显示此位置的图片时才重新加载
		if (holder.iv_image.getTag() == null
				|| (Integer) holder.iv_image.getTag() != position) {
			holder.iv_image.setTag(position);
			DownloadPictures(honor_img, holder.iv_image);
		}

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
		// A recycled row brings back the holder stored in its tag, including that row's pending
		// image request.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_honor_adapter, null);
			initViews(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		initData(position);

		return convertView;
	}

	static class ViewHolder {

		TextView tv_add_time;
		ImageView iv_image;
		ImageLoader.ImageContainer imageContainer;

	}

}
