/*
 * Fills each reply row from one map of strings. getView reuses a row's ViewHolder, and initData
 * sets the texts, loads the round head through the Universal Image Loader singleton and the VIP
 * icon through a Volley ImageLoader. It also renders the HTML body in the row's WebView and shows
 * the quoted reply and the edit/delete area only when the map calls for them. Clicks go through a
 * RowClickListener, which holds the bound position, to MyClickListener. The list is kept by
 * reference, so getView reads whatever the owner has put in it.
 */
package com.zallelin.Community;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * Binds the replies of a post (PostDetailActivity.items) to rows of post_detail_adapter. The
 * praise, criticise, reply, edit and delete views of a row hand their clicks, with the row's
 * position, to the MyClickListener given by the owner.
 */
public class PostDetailAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held, not copied: each getCount and getView reads its current contents.
	 */
	private List<Map<String, String>> list;
	private MyClickListener mListener;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Volley loader used only for VIP icons, with its own bitmap cache per adapter.
	 */
	private com.android.volley.toolbox.ImageLoader mImageLoader;

	/**
	 * Receives the clicks of a row's action views. position indexes the list given to the
	 * adapter; v is the clicked view, told apart by its id.
	 */
	public interface MyClickListener {
		void myOnClick(int position, View v);
	}

	public PostDetailAdapter(Context context, List<Map<String, String>> list, MyClickListener listener) {
		this.context = context;
		this.list = list;
		this.mListener = listener;

		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton that another screen may already have set up, so
		// init runs only the first time.
		if (!imageLoader.isInited()) {
			imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
		}
		// Same head options as the post's own head: rounded, cached, default head when empty.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ico_my_top_head_none)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(90))
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();

		// The request queue is shared, but the bitmap cache is new with each adapter, so icons
		// stay cached only while this adapter lives.
		RequestQueue mQueue = SingleRequestQueue.getRequestQueue(context);
		mImageLoader = new com.android.volley.toolbox.ImageLoader(mQueue, new CommunityBitmapCache());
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
		// Rows have no ids of their own, so the position serves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row finds its views once and keeps them in a ViewHolder as its tag. A recycled row
		// brings its holder back, so every field is set again below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.post_detail_adapter, null);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.iv_vip_level = (ImageView) convertView.findViewById(R.id.iv_vip_level);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tv_dateline = (TextView) convertView.findViewById(R.id.tv_dateline);
			holder.reply_webview = (WebView) convertView.findViewById(R.id.reply_webview);
			holder.ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
			holder.tv_reply_reply = (TextView) convertView.findViewById(R.id.tv_reply_reply);
			holder.ll_praise_num = (LinearLayout) convertView.findViewById(R.id.ll_praise_num);
			holder.tv_praise_num = (TextView) convertView.findViewById(R.id.tv_praise_num);
			holder.ll_criticise_num = (LinearLayout) convertView.findViewById(R.id.ll_criticise_num);
			holder.tv_criticise_num = (TextView) convertView.findViewById(R.id.tv_criticise_num);
			holder.ll_reply_num = (LinearLayout) convertView.findViewById(R.id.ll_reply_num);
			holder.ll_operable = (LinearLayout) convertView.findViewById(R.id.ll_operable);
			holder.tv_bjtz = (TextView) convertView.findViewById(R.id.tv_bjtz);
			holder.tv_sctz = (TextView) convertView.findViewById(R.id.tv_sctz);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initData(holder, position);
		return convertView;
	}

	private void initData(ViewHolder holder, int position) {
		Map<String, String> map = list.get(position);

		holder.tv_username.setText(map.get("username"));
		holder.tv_dateline.setText(map.get("dateline"));
		holder.tv_praise_num.setText(map.get("praise_num"));
		holder.tv_criticise_num.setText(map.get("criticise_num"));

		//头像
		imageLoader.displayImage(map.get("header"), holder.iv_head, options);

		//vip_icon
		String vip_icon = map.get("vip_icon");
		// The text "null" counts as no icon, just like null or an empty string.
		if (vip_icon != null && !"".equals(vip_icon) && !"null".equals(vip_icon)) {
			holder.iv_vip_level.setVisibility(View.VISIBLE);
			// A recycled row may still be waiting for the icon of its earlier item; cancelling
			// that request keeps the old icon from landing on this row.
			if (holder.vipRequest != null) {
				holder.vipRequest.cancelRequest();
			}
			holder.iv_vip_level.setImageDrawable(null);
			// With 0 for both the default and the error image, the listener sets nothing until a
			// bitmap arrives, so the view stays cleared while loading and on failure.
			holder.vipRequest = mImageLoader.get(vip_icon, com.android.volley.toolbox.ImageLoader.getImageListener(holder.iv_vip_level, 0, 0));
		} else {
			holder.iv_vip_level.setVisibility(View.GONE);
		}

		// The reply is HTML; its image paths are completed the same way as the post's.
		String content = map.get("content");
		// An empty base URL; missing content renders as an empty page.
		holder.reply_webview.loadDataWithBaseURL("",
				PostDetailActivity.getNewContent(content == null ? "" : content), "text/html", "UTF-8", "");

		// The reply this one answers, shown only when it has content.
		String replyContent = map.get("reply_reply_content");
		if (replyContent != null && !"".equals(replyContent) && !"null".equals(replyContent)) {
			holder.ll_reply.setVisibility(View.VISIBLE);
			// Name, date and text are joined and parsed as HTML, so markup in the quoted reply is
			// rendered, not shown as text.
			holder.tv_reply_reply.setText(Html.fromHtml(map.get("reply_reply_username") + " "
					+ map.get("reply_reply_dateline") + "：" + replyContent));
		} else {
			holder.ll_reply.setVisibility(View.GONE);
		}

		// Edit and delete only for replies the user may change (operable "1").
		if ("0".equals(map.get("operable")) || map.get("operable") == null) {
			holder.ll_operable.setVisibility(View.GONE);
		} else {
			holder.ll_operable.setVisibility(View.VISIBLE);
		}

		// New listeners on each bind, so a recycled row reports its current position.
		RowClickListener clickListener = new RowClickListener(position);
		// One listener serves all five views; the owner tells them apart by v's id.
		holder.ll_praise_num.setOnClickListener(clickListener);
		holder.ll_criticise_num.setOnClickListener(clickListener);
		holder.ll_reply_num.setOnClickListener(clickListener);
		holder.tv_bjtz.setOnClickListener(clickListener);
		holder.tv_sctz.setOnClickListener(clickListener);
	}

	private class RowClickListener implements View.OnClickListener {
		private int position;

		RowClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Without a listener, clicks are ignored.
			if (mListener != null) {
				mListener.myOnClick(position, v);
			}
		}
	}

	private static class ViewHolder {
		ImageView iv_head;
		ImageView iv_vip_level;
		/**
		 * The row's pending VIP icon request, kept so the next bind can cancel it.
		 */
		com.android.volley.toolbox.ImageLoader.ImageContainer vipRequest;
		TextView tv_username;
		TextView tv_dateline;
		WebView reply_webview;
		LinearLayout ll_reply;
		TextView tv_reply_reply;
		LinearLayout ll_praise_num;
		TextView tv_praise_num;
		LinearLayout ll_criticise_num;
		TextView tv_criticise_num;
		LinearLayout ll_reply_num;
		LinearLayout ll_operable;
		TextView tv_bjtz;
		TextView tv_sctz;
	}
}
