/*
 * Binds each ranking map to a row: a rank badge, the username, credits, the credit level, a
 * rounded avatar and a level badge image. Avatars load through Universal Image Loader, configured
 * in the constructor with memory and disk caching and a placeholder for empty URIs. Level badges
 * load through a Volley ImageLoader on the shared request queue. getView reuses rows through a
 * ViewHolder stored in the view's tag and places it in the holder field. initData, initViews and
 * both image methods read that field, so they work only after getView has set it.
 */
package com.zallelin.Home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zallelin.Course.CourseBitmapCache;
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
 * 成就排名
 * 
 * */
public class AchievementRankingAdapter extends BaseAdapter {
	private Context context;
	private RequestQueue mQueue;
	private com.android.volley.toolbox.ImageLoader mImageLoader;
	/**
	 * Holder of the row being bound; it is set at the start of every getView.
	 */
	private ViewHolder holder;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private List<Map<String, String>> list;
	
	public AchievementRankingAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		//网络图片加载配置
		ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(context).build();
		// ImageLoader is a process-wide singleton, so this configuration is shared with every
		// other user of it.
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(config);
		//图片加载参数配置
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ico_my_top_head_none) 
				.cacheInMemory(true) 
				.cacheOnDisc(true)//设置硬盘缓存
				.displayer(new RoundedBitmapDisplayer(90))//设置圆角
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片显示类型
				.build();
		mQueue = SingleRequestQueue.getRequestQueue(context);
		mImageLoader = new com.android.volley.toolbox.ImageLoader(mQueue, new CourseBitmapCache());
	}

	private void downloadHeads(String userIcon) {

		imageLoader.displayImage(userIcon, holder.iv_head, options);

	}

	/**
	 * 初始化布局数据
	 */
	private void initData(int position) {
		String rank=list.get(position).get("rank");
		String username=list.get(position).get("username");
		String head_image=list.get(position).get("head_image");
		String credits=list.get(position).get("credits");
		String credits_level = list.get(position).get("credits_level");
		String level_image = list.get(position).get("level_image");
		// rank must be non-null. Ranks "1" to "3" get medal backgrounds and an empty text; any
		// other rank uses the number background and shows the rank text.
		if (rank.equals("1")) {
			holder.tv_ranking.setBackgroundResource(R.drawable.rankingchievement_one);
			holder.tv_ranking.setText("");
		} else if (rank.equals("2")) {
			holder.tv_ranking.setBackgroundResource(R.drawable.rankingchievement_two);
			holder.tv_ranking.setText("");
		} else if (rank.equals("3")) {
			holder.tv_ranking.setBackgroundResource(R.drawable.rankingchievement_three);
			holder.tv_ranking.setText("");
		}else {
			holder.tv_ranking.setBackgroundResource(R.drawable.rankingchievement_number);
			holder.tv_ranking.setText(rank);
		}
		
		holder.tv_username.setText(username);
		holder.tv_credits.setText(credits);
		holder.iv_vip_level.setText(credits_level);
		downloadHeads(head_image);
		initVipImage(level_image);
	}

	private void initViews(View view) {
		holder.tv_ranking = (TextView) view.findViewById(R.id.tv_ranking);// 排名
		holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
		holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
		holder.iv_vip_level = (TextView) view.findViewById(R.id.iv_vip_level);
		// 积分
		holder.tv_credits = (TextView) view.findViewById(R.id.tv_credits);
		holder.iv_level_image = (ImageView) view.findViewById(R.id.iv_level_image);

	}

	public void initVipImage(String vipPhoto) {
		// Cancels the request still pending for a recycled row, so a late response cannot land on
		// the badge of the row now bound; clearing the image keeps the old badge from showing
		// while the new one loads.
		if (holder.levelImageRequest != null) {
			holder.levelImageRequest.cancelRequest();
		}
		holder.iv_level_image.setImageDrawable(null);
		// Default and error resources of 0 mean no placeholder, so the badge stays blank until the
		// bitmap arrives, and stays blank if the load fails.
		com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(holder.iv_level_image, 0, 0);
		holder.levelImageRequest = mImageLoader.get(vipPhoto, listener);
	}

	private static class ViewHolder {
		TextView tv_ranking;// 排名
		ImageView iv_head;// 头像
		TextView tv_username;// 用户名
		TextView iv_vip_level;// 积分级别
		ImageView iv_level_image;//徽章
		com.android.volley.toolbox.ImageLoader.ImageContainer levelImageRequest;
		TextView tv_credits;// 积分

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
		// A new row inflates the layout and stores its holder in the tag, while a recycled row
		// takes the holder back from the tag. Either way initData then sets every field, so the
		// previous position's values do not remain.
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent, the layout root's own layout attributes are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.achievement_ranking_adapter, null);
			initViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initData(position);
		return convertView;
	}

	

}
