/*
 * Binds a list of string maps, one per community post, to the rows of a list. The constructor sets
 * up the Universal Image Loader singleton for round avatars, and a Volley loader over the shared
 * request queue for the VIP badge. getView inflates or reuses a row and keeps its child views in a
 * ViewHolder stored as the row's tag. It points the shared holder field at that ViewHolder, and
 * initData then fills the row from the map at that position. downloadHeads and initVipImage both
 * read the holder field, so they only work while getView is binding the current row.
 */
package com.zallelin.Community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class CommunityMainAdapter extends BaseAdapter{
	
	/**
	 * Backing data, stored as the caller's own reference. getCount and getItem read it directly,
	 * so it must not be null, and caller changes show after notifyDataSetChanged.
	 */
	private List<Map<String, String>> list;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * ViewHolder of the row being bound right now. Every getView call reassigns it.
	 */
	private ViewHolder holder;
	private RequestQueue mQueue;
	private com.android.volley.toolbox.ImageLoader mImageLoader;

	public CommunityMainAdapter(Context context,List<Map<String, String>> list){
		this.context = context;
		this.list = list;
		
		// ImageLoader.getInstance returns one process-wide instance, so each new adapter calls
		// init again on that same instance.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration); 
		
		// A null or empty URI shows the placeholder drawable. Bitmaps are cached in memory and on
		// disk, rounded with radius 90, and stretched to the exact view size.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ico_my_top_head_none)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(90))
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();
		
		// Badge images go through the app-wide queue from SingleRequestQueue, with
		// CommunityBitmapCache as the in-memory cache.
		mQueue = SingleRequestQueue.getRequestQueue(context);
		mImageLoader = new com.android.volley.toolbox.ImageLoader(mQueue, new CommunityBitmapCache()); 
	}

	private void downloadHeads(String heads) {
		//头像下载
		imageLoader.displayImage(heads, holder.iv_head, options);
		
	}

	/**
	 * Missing keys come back as null from the map and are passed straight to the views.
	 */
	private void initData(int position) {
		String head = list.get(position).get("header");
		String username = list.get(position).get("username");
		String title = list.get(position).get("title");
		String dateline = list.get(position).get("dateline");
		String forum = list.get(position).get("forum");
		String view_num = list.get(position).get("view_num");
		String reply_num = list.get(position).get("reply_num");
		String vip_icon = list.get(position).get("vip_icon");
		String reward = list.get(position).get("reward");
				
		holder.tv_username.setText(username);
		holder.tv_title.setText(title);
		holder.tv_dateline.setText(dateline);
		
		// A null value, the literal text "null" and the empty string all mean no forum. Otherwise
		// the name is bracketed, e.g. "Java" becomes "【Java】". The else branch clears the text a
		// recycled row may still hold.
		if(forum!= null && !"null".equals(forum) && !"".equals(forum)){
			holder.tv_forum.setText("【"+forum+"】");
		}else{
			holder.tv_forum.setText("");
		}
		holder.tv_view_num.setText(view_num);
		holder.tv_reply_num.setText(reply_num);
		
		//头像
		downloadHeads(head);
		
		//vip_icon
		if (!"".equals(vip_icon) && vip_icon != null) {
			// The badge is shown only for a non-null, non-empty vip_icon. Otherwise it is GONE, so
			// a reused row does not keep another post's badge.
			holder.iv_vip_level.setVisibility(View.VISIBLE);
			initVipImage(vip_icon);
		} else {
			holder.iv_vip_level.setVisibility(View.GONE);
		}
		
		//reward
		if (!"0".equals(reward) && reward != null) {
			// The reward is hidden when it is null or "0". For example, "5" shows as "5学分".
			holder.tv_reward.setVisibility(View.VISIBLE);
			holder.tv_reward.setText(reward+"学分");
		} else {
			holder.tv_reward.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Runs once per newly inflated row, so rebinding a recycled row skips findViewById.
	 */
	private void initViews(View view) {
		holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
		holder.iv_vip_level = (ImageView) view.findViewById(R.id.iv_vip_level);
		holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
		holder.tv_dateline = (TextView) view.findViewById(R.id.tv_dateline);
		holder.tv_forum = (TextView) view.findViewById(R.id.tv_forum);
		holder.tv_view_num = (TextView) view.findViewById(R.id.tv_view_num);
		holder.tv_reply_num = (TextView) view.findViewById(R.id.tv_reply_num);
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tv_reward = (TextView) view.findViewById(R.id.tv_reward);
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
		// With no convertView, a new row is inflated without attaching it to the parent and gets a
		// fresh ViewHolder as its tag. Otherwise the row's tag is reused. Both paths leave holder
		// set before initData runs.
		if(convertView==null){
			holder = new ViewHolder();
	        convertView = LayoutInflater.from(context).inflate(R.layout.community_main_adapter, null);
	        
	        //findViewById
	        initViews(convertView);
	        
	        convertView.setTag(holder);
		}else{
	        holder = (ViewHolder) convertView.getTag();
		}
		
		 //initData
        initData(position);

		return convertView;
	}
	/**
	 * vipRequest keeps the row's in-flight badge request so that the next bind of the same row can
	 * cancel it.
	 */
	private static class ViewHolder {
        ImageView iv_head;
        ImageView iv_vip_level;
        TextView tv_username;
        TextView tv_dateline;
        TextView tv_forum;
        TextView tv_view_num;
        TextView tv_reply_num;
        TextView tv_title;
        TextView tv_reward;
        com.android.volley.toolbox.ImageLoader.ImageContainer vipRequest;
    }
	/**
	 * Cancels the row's earlier badge request and clears the image before starting the new load,
	 * so a late response for an old URL cannot land in a reused row. Passing 0 for both resource
	 * ids sets no default or error image.
	 */
	public void initVipImage(String vip_icon) {
		com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(holder.iv_vip_level, 0, 0);
		if (holder.vipRequest != null) {
			holder.vipRequest.cancelRequest();
		}
		holder.iv_vip_level.setImageDrawable(null);
		holder.vipRequest = mImageLoader.get(vip_icon, listener);
		
	}

}
