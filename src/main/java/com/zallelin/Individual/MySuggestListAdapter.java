/*
 * Binds feedback entries, each a map of strings, to list rows showing the text, time, a type label
 * chosen from codes "1" to "4", an optional reply line and a block of image thumbnails. getView
 * reuses rows through a ViewHolder kept in the row's tag and copies it into the shared holder
 * field, which initData then fills, so initData works only after getView has set holder for the
 * current row. Thumbnails are fetched with Volley's ImageLoader over the shared request queue and
 * laid out in horizontal rows of three, and tapping one hands its full URL to an ACTION_VIEW
 * intent.
 */
package com.zallelin.Individual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class MySuggestListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private ImageView imageView1, imageView2, imageView3, imageView;
	private LinearLayout linearLayout;
	
	private ViewHolder holder;
	private LayoutInflater inflater;

	public MySuggestListAdapter(Context context, List<Map<String, String>> list) {
		super();
		this.context = context;
		this.list = list;
		mQueue = SingleRequestQueue.getRequestQueue(context);
		// Bitmaps decoded by this loader are kept in a CourseBitmapCache, so a URL loaded again
		// can be served from memory without a new request.
		mImageLoader = new ImageLoader(mQueue, new CourseBitmapCache());
		imageView = new ImageView(context);
		imageView1 = new ImageView(context);
		imageView2 = new ImageView(context);
		imageView3 = new ImageView(context);
		linearLayout = new LinearLayout(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The same waiting drawable is given as both the loading and the error image, so a failed
	 * download leaves the placeholder in place.
	 */
	private void DownloadPictures(String url, ImageView imageView) {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
				R.drawable.img_commen_waiting,
				R.drawable.img_commen_waiting);
		mImageLoader.get(url, listener);
	}
	
	private void initData(int position) {
		String content = list.get(position).get("content");
		final String addTime = list.get(position).get("addtime");
		String type = list.get(position).get("type");
		String reply_content = list.get(position).get("reply_content");
		holder.tv_content.setText(content);
		holder.tv_add_time.setText(addTime);
		holder.tv_feed_back_reply.setText(addTime);
		// Entries with no reply lack the reply_content key, so the reply line is hidden instead of
		// showing stale text from a recycled row.
		if (reply_content != null) {
			holder.tv_feed_back_reply.setText(reply_content);
			holder.tv_feed_back_reply.setVisibility(View.VISIBLE);
		} else {
			holder.tv_feed_back_reply.setVisibility(View.GONE);
		}
		if ("1".equals(type)) {
			holder.tv_type.setText("内容意见");
		} else if ("2".equals(type)) {
			holder.tv_type.setText("产品意见");
		} else if ("3".equals(type)) {
			holder.tv_type.setText("技术问题");
		} else if ("4".equals(type)) {
			holder.tv_type.setText("其它");
		}
		final String imageUrl = list.get(position).get("images");
		// strip the surrounding brackets of the image list
		String imgUrl = imageUrl.substring(1, imageUrl.length() - 1);
		// The tag holds the image list whose thumbnails this row last built. Binding the same
		// image list again keeps the existing views and starts no new downloads.
		if(holder.ll_image.getTag() == null || !(holder.ll_image.getTag().equals(imageUrl))) {
			holder.ll_image.removeAllViews();
			if (!"".equals(imgUrl)) {
				String a[] = imgUrl.split(",");
				for (int i = 0; i < a.length; i++) {
					// Each thumbnail is square, a third of 90% of the screen width; on a 1080 px
					// wide screen that is 324 px, leaving room for the 5 px margins.
					int pictrueWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9 / 3.0);
					// Entries 0, 3, 6 and so on start a new horizontal row, and later entries in
					// the loop are added to that newest row.
					if (i % 3 == 0) {
						linearLayout = new LinearLayout(context);
						linearLayout.setTag(position);
						linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						holder.ll_image.addView(linearLayout);
					}
					// Only entries 0, 1 and 2 are given an image view.
					if (i == 0) {
						// Splitting on the quote character isolates the name: "a.jpg" splits into
						// an empty string and a.jpg, so index 1 holds the file name appended to
						// the image base URL.
						String a1[] = a[i].split("\"");
						final String imageUrl1 = IndividualUrlPath.FEED_BACK_IMAGE_URL
								+ a1[1];
						imageView1 = new ImageView(context);
						LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
								pictrueWidth, pictrueWidth);
						ll.setMargins(5, 5, 5, 5);
						imageView1.setLayoutParams(ll);
						linearLayout.addView(imageView1);
						DownloadPictures(imageUrl1, imageView1);
						// The click hands the full image URL to whatever app handles ACTION_VIEW
						// for image types, started from the adapter's context.
						imageView1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								Uri uri = Uri.parse(imageUrl1);
								intent.setDataAndType(uri, "image/*");
								context.startActivity(intent);
							}
						});
	
					} else if (i == 1) {
						String a1[] = a[i].split("\"");
						final String imageUrl2 = IndividualUrlPath.FEED_BACK_IMAGE_URL
								+ a1[1];
						imageView2 = new ImageView(context);
						LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
								pictrueWidth, pictrueWidth);
						ll.setMargins(5, 5, 5, 5);
						imageView2.setLayoutParams(ll);
						linearLayout.addView(imageView2);
						DownloadPictures(imageUrl2, imageView2);
						imageView2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								Uri uri = Uri.parse(imageUrl2);
								intent.setDataAndType(uri, "image/*");
								context.startActivity(intent);
							}
						});
					} else if (i == 2) {
						String a1[] = a[i].split("\"");
						final String imageUrl3 = IndividualUrlPath.FEED_BACK_IMAGE_URL
								+ a1[1];
						imageView3 = new ImageView(context);
						LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
								pictrueWidth, pictrueWidth);
						ll.setMargins(5, 5, 5, 5);
						imageView3.setLayoutParams(ll);
						linearLayout.addView(imageView3);
						DownloadPictures(imageUrl3, imageView3);
						imageView3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								Uri uri = Uri.parse(imageUrl3);
								intent.setDataAndType(uri, "image/*");
								context.startActivity(intent);
							}
						});
					}
				}
			}
			// Set even when there are no images, so an empty row is not cleared again for the same
			// image list.
			holder.ll_image.setTag(imageUrl);
		}
	}

	/**
	 * Fills the holder that getView has just created, so each lookup runs once per inflated row
	 * instead of on every bind.
	 */
	private void initViews(View convertView) {
		holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		holder.tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
		holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		holder.tv_feed_back_reply = (TextView) convertView.findViewById(R.id.tv_feed_back_reply);
		holder.ll_image = (LinearLayout) convertView.findViewById(R.id.ll_image);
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
		// The list position doubles as the item id, so ids change when entries are removed or
		// inserted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means no row is available to recycle, so a new one is inflated and
		// its holder stored in the view tag for later reuse.
		if(convertView == null) {
			holder = new ViewHolder(); 
			// Inflated with no parent, so the root layout params of the row layout are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.my_suggest_list_adaper, null);
			initViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		initData(position);
		return convertView;
	}
	
	/**
	 * Caches the row's child views so binding a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView tv_content;
		TextView tv_add_time;
		TextView tv_type;
		TextView tv_feed_back_reply;
		LinearLayout ll_image;
	}
	
}
