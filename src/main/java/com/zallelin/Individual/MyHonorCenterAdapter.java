/*
 * Feeds a grid that draws each honor's image and builds, at bind time, a small cell for every
 * non-zero count. getView picks or creates a row and puts its ViewHolder in the shared holder
 * field, which initData and DownloadPictures then read. A row is rebuilt only when its ll_parent
 * tag differs from the position being bound. The first three non-zero counts go into ll_row2 and
 * any later ones into ll_row3, which stays hidden when it is empty.
 */
package com.zallelin.Individual;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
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

public class MyHonorCenterAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> list;
	private ViewHolder holder;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	/**
	 * Scratch references that every addNumAndName call overwrites; only the returned layout is
	 * used.
	 */
	private LinearLayout ll_num_name;
	private TextView tv_name;
	private TextView tv_num;

	public MyHonorCenterAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		mQueue = SingleRequestQueue.getRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new CourseBitmapCache());
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void DownloadPictures(String url, ImageView view) {

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(view,
				R.drawable.img_commen_waiting, R.drawable.img_commen_waiting);
		// Cancels the recycled row's pending request, so an image for its earlier position cannot
		// replace the new one.
		if (holder.imageContainer != null) {
			holder.imageContainer.cancelRequest();
		}
		holder.imageContainer = mImageLoader.get(url, listener);

	}

	private void initViews(View view) {
		holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
		holder.iv_is_get = (ImageView) view.findViewById(R.id.iv_is_get);
		holder.ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);

		holder.ll_row2 = (LinearLayout) view.findViewById(R.id.ll_row2);
		holder.ll_row3 = (LinearLayout) view.findViewById(R.id.ll_row3);

	}

	private void initData(int position) {

		String honor_img = list.get(position).get("honor_img");
		String score = list.get(position).get("score");
		String post_num = list.get(position).get("post_num");
		String reply_num = list.get(position).get("reply_num");
		String video_num = list.get(position).get("video_num");
		String exam_num = list.get(position).get("exam_num");
		String exercise_num = list.get(position).get("exercise_num");

		// Skips the rebuild when this row already shows this position. Otherwise both rows are
		// emptied and row 3 is hidden before the cells are added again.
		if (holder.ll_parent.getTag() == null
				|| (Integer) holder.ll_parent.getTag() != position) {
			holder.ll_row2.removeAllViews();
			holder.ll_row3.removeAllViews();
			holder.ll_row3.setVisibility(View.GONE);
			// 已显示的非零项数，超过3项的放到第三行
			int numLong = 0;
			// Each count must parse as an integer, or Integer.valueOf throws. Score, posts and
			// replies can fill at most the first three cells, so they never need the row-3 test.
			// For example, score 5, post 0, reply 2, video 1, exam 4 and exercise 0 give numLong
			// 1, 2 and 3 for score, reply and video in row 2. Exam then reaches 4, goes to row 3
			// and makes it visible.
			if (Integer.valueOf(score) > 0) {
				numLong = numLong + 1;
				LinearLayout ll = addNumAndName(score, "学分");
				holder.ll_row2.addView(ll);
			}
			if (Integer.valueOf(post_num) > 0) {
				numLong = numLong + 1;
				LinearLayout ll = addNumAndName(post_num, "发贴");
				holder.ll_row2.addView(ll);
			}
			if (Integer.valueOf(reply_num) > 0) {
				numLong = numLong + 1;
				LinearLayout ll = addNumAndName(reply_num, "回贴");
				holder.ll_row2.addView(ll);
			}
			if (Integer.valueOf(video_num) > 0) {
				numLong = numLong + 1;
				LinearLayout ll = addNumAndName(video_num, "视频");
				if (numLong > 3) {
					holder.ll_row3.addView(ll);
					holder.ll_row3.setVisibility(View.VISIBLE);
				} else {
					holder.ll_row2.addView(ll);
				}

			}
			if (Integer.valueOf(exam_num) > 0) {
				numLong = numLong + 1;
				LinearLayout ll = addNumAndName(exam_num, "考试");
				if (numLong > 3) {
					holder.ll_row3.addView(ll);
					holder.ll_row3.setVisibility(View.VISIBLE);
				} else {
					holder.ll_row2.addView(ll);
				}

			}
			if (Integer.valueOf(exercise_num) > 0) {
				numLong = numLong + 1;
				LinearLayout ll = addNumAndName(exercise_num, "练习");
				if (numLong > 3) {
					holder.ll_row3.addView(ll);
					holder.ll_row3.setVisibility(View.VISIBLE);
				} else {
					holder.ll_row2.addView(ll);
				}
			}

			// The image check sits inside the row check, so the image is requested only while the
			// row is being rebuilt for a new position. iv_image keeps its own tag, set to the same
			// position as ll_parent's.
			if (holder.iv_image.getTag() == null
					|| (Integer) holder.iv_image.getTag() != position) {
				holder.iv_image.setTag(position);
				DownloadPictures(honor_img, holder.iv_image);
			}
			// Set last, after the cells and the image request, to mark this row as built for the
			// position.
			holder.ll_parent.setTag(position);
		}

	}

	/**
	 * Builds one cell: a vertical LinearLayout with zero width and weight 1.0, so cells in a row
	 * share its width equally. It holds the number above its label, both in white 9sp text.
	 */
	LinearLayout addNumAndName(String num, String name) {

		ll_num_name = new LinearLayout(context);
		LinearLayout.LayoutParams ll_LayoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		ll_num_name.setLayoutParams(ll_LayoutParams);
		ll_num_name.setGravity(Gravity.CENTER);
		ll_num_name.setOrientation(LinearLayout.VERTICAL);

		tv_name = new TextView(context);
		LinearLayout.LayoutParams tvName_LayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_name.setLayoutParams(tvName_LayoutParams);
		tv_name.setGravity(Gravity.CENTER);
		tv_name.setTextSize(9.0f);
		tv_name.setTextColor(Color.parseColor("#FFFFFF"));
		tv_name.setText(name);

		tv_num = new TextView(context);

		LinearLayout.LayoutParams tvNum_LayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		tv_num.setLayoutParams(tvNum_LayoutParams);
		tv_num.setGravity(Gravity.CENTER);
		tv_num.setTextSize(9.0f);
		tv_num.setTextColor(Color.parseColor("#FFFFFF"));
		tv_num.setText(num);

		ll_num_name.addView(tv_num);
		ll_num_name.addView(tv_name);
		return ll_num_name;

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
		if (convertView == null) {
			holder = new ViewHolder();
			// With no root passed, the layout_ attributes on the layout's top element are not
			// turned into layout parameters at inflation time.
			convertView = inflater.inflate(R.layout.my_honor_center_adapter,
					null);
			initViews(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		initData(position);

		return convertView;
	}

	static class ViewHolder {
		TextView tv_score;
		TextView tv_post_num;
		TextView tv_reply_num;
		TextView tv_video_num;
		TextView tv_exam_num;
		TextView tv_exercise_num;
		ImageView iv_image;
		ImageView iv_is_get;
		ImageLoader.ImageContainer imageContainer;
		LinearLayout ll_parent;

		LinearLayout ll_row2;
		LinearLayout ll_row3;

	}

}
