/*
 * Binds a list of feedback entries, each a map of string fields, to list rows showing the user,
 * content, time, contact, source, category, any reply and a grid of image thumbnails. getView
 * inflates a row or reuses one, caching its child views in a ViewHolder kept as the row's tag,
 * then initData fills them for the position. Thumbnails are fetched asynchronously through a
 * Volley ImageLoader backed by CourseBitmapCache, three per horizontal row. Reply and remove taps
 * are forwarded to the listeners given to the setters, which must be set before a button is tapped
 * because onClick calls them without a check.
 */
package com.zallelin.Individual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.Course.CourseBitmapCache;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;

import java.util.List;
import java.util.Map;

public class MySuggestManagerListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map is read by the keys user, content, addtime, type, reply_content, flag, address, ip,
	 * area and images; positions index straight into this list.
	 */
	private List<Map<String, String>> list;

	/**
	 * 请求队列
	 */
	private RequestQueue mQueue;
	/**
	 * 异步加载图片
	 */
	private ImageLoader mImageLoader;

	// 定义接口
	private OnRemoveItemListener onRemoveItemListener;
	private OnReplyItemListener onReplyItemListener;

	private LayoutInflater inflater;
	// 自定义holder 用来复用view
	private ViewHolder holder;

	private ImageView imageView;
	/**
	 * The image loop replaces these and linearLayout with new views for every thumbnail and row,
	 * so they hold only the most recently built ones.
	 */
	private ImageView firstImageView;
	private ImageView secondImageView;
	private ImageView thirdImageView;
	private LinearLayout linearLayout;

	public MySuggestManagerListAdapter(Context context,
			List<Map<String, String>> list) {
		this.context = context;
		this.list = list;

		mQueue = SingleRequestQueue.getRequestQueue(context);

		// Requests go through the queue from SingleRequestQueue, and decoded bitmaps are looked up
		// in and stored to CourseBitmapCache.
		mImageLoader = new ImageLoader(mQueue, new CourseBitmapCache());

		imageView = new ImageView(context);
		firstImageView = new ImageView(context);
		secondImageView = new ImageView(context);
		thirdImageView = new ImageView(context);
		linearLayout = new LinearLayout(context);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 綁定Item的监听处理
	 */
	class MyOnClickListener implements View.OnClickListener {
		int position;
		View view;

		/**
		 * Leaves view null; only the remove button uses this form, and onRemove needs just the
		 * position.
		 */
		public MyOnClickListener(int pos) {
			position = pos;
		}

		/**
		 * The view passed in is the whole row, handed on unchanged to onReply.
		 */
		public MyOnClickListener(View v, int pos) {
			position = pos;
			view = v;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bn_reply:
				onReplyItemListener.onReply(view, position);
				break;
			case R.id.bn_remove:
				onRemoveItemListener.onRemove(position);
				break;
			}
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
		// The id is just the position, so ids shift when items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.my_suggest_manager_list_adaper, null);
			holder.flag = position;
			initViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, new or recycled, so every field must be overwritten here or it keeps
		// the previous item's value.
		initData(position, convertView);
		return convertView;
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initViews(final View view) {
		holder.tv_user = (TextView) view.findViewById(R.id.tv_user);
		holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
		holder.tv_add_time = (TextView) view.findViewById(R.id.tv_add_time);
		holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
		holder.tv_feed_back_reply = (TextView) view
				.findViewById(R.id.tv_feed_back_reply);
		holder.tv_contact_way = (TextView) view
				.findViewById(R.id.tv_contact_way);
		holder.tv_ip = (TextView) view.findViewById(R.id.tv_ip);
		holder.ll_image = (LinearLayout) view.findViewById(R.id.ll_image);
		holder.bn_reply = (Button) view.findViewById(R.id.bn_reply);
		holder.bn_remove = (Button) view.findViewById(R.id.bn_remove);
	}

	private void initData(int position, View view) {
		// 綁定listener 监听事件
		holder.bn_reply.setOnClickListener(new MyOnClickListener(view, position));
		holder.bn_remove.setOnClickListener(new MyOnClickListener(position));

		final String user = list.get(position).get("user");
		String content = list.get(position).get("content");
		String add_time = list.get(position).get("addtime");
		String type = list.get(position).get("type");
		String reply_content = list.get(position).get("reply_content");
		String flag = list.get(position).get("flag");
		String address = list.get(position).get("address");

		// 判断 是 来自什么调查
		if ("0".equals(flag)) {
			String ip = list.get(position).get("ip");
			String area = list.get(position).get("area");
			holder.tv_ip.setText("IP：" + ip + " " + area);
		} else if ("1".equals(flag)) {
			holder.tv_ip.setText("来自手机");
		}

		holder.tv_user.setText("反馈用户：" + user);
		holder.tv_content.setText(content);
		holder.tv_add_time.setText(add_time);
		holder.tv_contact_way.setText("联系方式：" + address);
		// An existing reply hides the reply button, so an entry can be answered only while
		// reply_content is null.
		if (reply_content != null) {
			holder.tv_feed_back_reply.setText(reply_content);
			holder.tv_feed_back_reply.setVisibility(View.VISIBLE);
			holder.bn_reply.setVisibility(View.GONE);
		} else {
			holder.tv_feed_back_reply.setVisibility(View.GONE);
			holder.bn_reply.setVisibility(View.VISIBLE);
		}
		// 反馈类型：1 内容意见，2 产品意见，3 技术问题，4 其它
		if ("1".equals(type)) {
			holder.tv_type.setText("内容意见");
		} else if ("2".equals(type)) {
			holder.tv_type.setText("产品意见");
		} else if ("3".equals(type)) {
			holder.tv_type.setText("技术问题");
		} else if ("4".equals(type)) {
			holder.tv_type.setText("其它");
		}

		// 获取图片
		String images = list.get(position).get("images");
		// Strips the first and last characters, e.g. ["a.jpg","b.jpg"] becomes "a.jpg","b.jpg";
		// images must be non-null and at least two characters long.
		String str = images.substring(1, images.length() - 1);
		// 设置Tag是为了 减少不必要的重复添加
		if (holder.ll_image.getTag() == null
				|| !str.equals(holder.ll_image.getTag())) {
			// Rebuilt only when the image string differs from the tag, so scrolling back to the
			// same entry skips reloading the thumbnails.
			holder.ll_image.removeAllViews();
			if (!"".equals(str)) {
				String[] img = str.split(",");
				// 取屏幕宽度的 0.9 三等分作为图片宽度
				int width = (int) (context.getResources()
						.getDisplayMetrics().widthPixels * 0.9 / 3.0);
				for (int i = 0; i < img.length; i++) {
					// 每 3 张图片为一组,新建一行
					if (i % 3 == 0) {
						linearLayout = new LinearLayout(context);
						linearLayout.setTag(position);
						linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);

						// 将 linearlayout 动态添加到父布局上
						holder.ll_image.addView(linearLayout);
					}
					if (i % 3 == 0) {
						// Splitting "\"a.jpg\"" on the quote gives "", "a.jpg", so index 1 is the
						// file name appended to the base URL; an entry without quotes has no index
						// 1.
						final String[] imgurl = img[i].split("\"");
						final String ImgUrl = (IndividualUrlPath.FEED_BACK_IMAGE_URL + imgurl[1]);

						firstImageView = new ImageView(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
						params.setMargins(5, 5, 5, 5);
						firstImageView.setLayoutParams(params);
						linearLayout.addView(firstImageView);

						// 下载图片
						DownloadPictures(ImgUrl, firstImageView);

						// Tapping opens the full image URL in any app that handles ACTION_VIEW for
						// image types.
						firstImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								// 核心代码，注意第2个参数的设置，为要查看的文件的类型
								intent.setDataAndType(Uri.parse(ImgUrl),
										"image/*");
								context.startActivity(intent);
							}
						});

					} else if (i % 3 == 1) {
						final String[] imgurl = img[i].split("\"");
						final String ImgUrl = (IndividualUrlPath.FEED_BACK_IMAGE_URL + imgurl[1]);
						secondImageView = new ImageView(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
						params.setMargins(5, 5, 5, 5);
						secondImageView.setLayoutParams(params);
						linearLayout.addView(secondImageView);

						// 下载图片
						DownloadPictures(ImgUrl, secondImageView);

						secondImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								// 核心代码，注意第2个参数的设置，为要查看的文件的类型
								intent.setDataAndType(Uri.parse(ImgUrl),
										"image/*");
								context.startActivity(intent);
							}
						});

					} else if (i % 3 == 2) {
						final String[] imgurl = img[i].split("\"");
						final String ImgUrl = (IndividualUrlPath.FEED_BACK_IMAGE_URL + imgurl[1]);
						thirdImageView = new ImageView(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
						params.setMargins(5, 5, 5, 5);
						thirdImageView.setLayoutParams(params);
						linearLayout.addView(thirdImageView);

						// 下载图片
						DownloadPictures(ImgUrl, thirdImageView);

						thirdImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								// 核心代码，注意第2个参数的设置，为要查看的文件的类型
								intent.setDataAndType(Uri.parse(ImgUrl),
										"image/*");
								context.startActivity(intent);
							}
						});
					}
				}
			}
			// The tag is set only after the rows are built, so the next bind with the same images
			// can skip the rebuild.
			holder.ll_image.setTag(str);
		}

	}

	/**
	 * 下载图片的方法
	 * 
	 * @param imgurl
	 * @param imageView
	 */
	private void DownloadPictures(String imgurl, ImageView imageView) {

		// The waiting drawable shows both while loading and if the request fails.
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
				imageView, R.drawable.img_commen_waiting,
				R.drawable.img_commen_waiting);
		// Completes asynchronously; a bitmap already in the cache is set at once without a network
		// request.
		mImageLoader.get(imgurl, imageListener);
	}

	/**
	 * Caches a row's child lookups so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView tv_user;
		TextView tv_content;
		TextView tv_add_time;
		TextView tv_type;
		TextView tv_feed_back_reply;
		TextView tv_contact_way;
		TextView tv_ip;
		LinearLayout ll_image;
		Button bn_reply;
		Button bn_remove;
		int flag;
	}

	/* ------------------------------回复和删除接口------------------------------------ */
	/**
	 * 对外公布的两个回调接口
	 * 
	 * @param listener
	 */
	public void setOnRemoveItemListener(OnRemoveItemListener listener) {
		this.onRemoveItemListener = listener;
	}

	public void setOnReplyItemListener(OnReplyItemListener listener) {
		this.onReplyItemListener = listener;
	}

	/**
	 * 删除Item的回调接口
	 */
	public interface OnRemoveItemListener {
		/**
		 * Receives the adapter position; the caller is responsible for changing the list and
		 * refreshing the adapter.
		 */
		public void onRemove(int position);
	}

	public OnRemoveItemListener getOnRemoveItemListener() {
		return onRemoveItemListener;
	}

	public interface OnReplyItemListener {
		/**
		 * Receives the row view along with the position, for example to anchor UI near the tapped
		 * entry.
		 */
		public void onReply(View v, int position);
	}

	public OnReplyItemListener getOnReplyItemListener() {
		return onReplyItemListener;
	}

}
