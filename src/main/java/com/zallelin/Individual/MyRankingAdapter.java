/*
 * Draws the ranking rows from the shared list of maps, reusing row views through a ViewHolder
 * stored in each view's tag. The avatar loads through Universal Image Loader, with a placeholder
 * for an empty URI and rounded display. The VIP badge loads through a Volley ImageLoader. The rank
 * number of the row marked "me" gets a highlight background.
 */
package com.zallelin.Individual;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MyRankingAdapter extends BaseAdapter {

    /**
     * 我的排行榜适配器
     */
    private Context context;
    private List<Map<String, String>> list;
    /**
     * Holds the holder of the row being bound; getView sets it before initData, and the download
     * helpers read it, so they are only valid inside getView.
     */
    private ViewHolder holder;
    private RequestQueue mQueue;
    private com.android.volley.toolbox.ImageLoader mImageLoader;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public MyRankingAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        imageLoader = ImageLoader.getInstance();
        // Configures the shared ImageLoader singleton with default settings each time an adapter
        // is created.
        imageLoader.init(config);

        // Empty URIs show the no-head drawable, the image is stretched exactly to the view, and
        // corners are rounded with radius 90.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ico_my_top_head_none).cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
                        build();

        mQueue = SingleRequestQueue.getRequestQueue(context);
        mImageLoader = new com.android.volley.toolbox.ImageLoader(mQueue, new CourseBitmapCache());

    }

    private void downloadHeads(String path) {
        imageLoader.displayImage(path, holder.iv_head, options);
    }

    private void downloadVipImage(String path1) {

        // A reused row may still be waiting for the previous row's badge, so that request is
        // cancelled and the image cleared before the new one starts.
        if (holder.vipContainer != null) {
            holder.vipContainer.cancelRequest();
        }
        holder.iv_vip_level.setImageDrawable(null);
        // Zero resource ids mean no placeholder or error image is shown while loading or on
        // failure.
        com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(holder.iv_vip_level, 0, 0);
        holder.vipContainer = mImageLoader.get(path1, listener);
    }

    private void initData(int position) {

        String rank = list.get(position).get("rank");//排名
        String url = list.get(position).get("cover");//头像
        String username = list.get(position).get("username");//用户名
        String credits = list.get(position).get("credits");//学分
        String picture = list.get(position).get("picture");//VIP等级图片
        String who = list.get(position).get("who"); // 我的还是其它人的
        String sex = list.get(position).get("sex"); // 用户性别
        // The background is reset for other rows because a recycled view may still carry the
        // highlight from a "me" row.
        if ("me".equals(who)) {
            holder.tv_ranking.setBackgroundResource(R.drawable.bg_ranking_number);
        } else {
            holder.tv_ranking.setBackgroundResource(0);
        }
        holder.tv_ranking.setText(rank);
        holder.tv_username.setText(username);
        holder.tv_credits.setText(credits);


        downloadHeads(url);
        downloadVipImage(picture);
        // Set after displayImage so the gender drawable replaces the avatar for rows with an empty
        // cover, using the woman drawable when sex is "女" and the man drawable otherwise.
        if ("".equals(url)) {
            if (sex.equals("女")) {
                holder.iv_head.setImageResource(R.drawable.womanmm);
            } else {
                holder.iv_head.setImageResource(R.drawable.mannan);
            }
        }
    }

    private void initViews(View convertView) {
        holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
        holder.tv_ranking = (TextView) convertView.findViewById(R.id.tv_ranking);
        holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
        holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
        holder.iv_vip_level = (ImageView) convertView.findViewById(R.id.iv_vip_level);
        holder.tv_credits = (TextView) convertView.findViewById(R.id.tv_credits);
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
        // Rows have no stable id, so the position is used.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation and view lookup happen only for new rows; recycled rows reuse the holder saved
        // in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.my_ranking_adapter, null);
            initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initData(position);
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout ll_item;
        TextView tv_ranking;
        ImageView iv_head;
        TextView tv_username;
        ImageView iv_vip_level;
        TextView tv_credits;
        /**
         * Tracks the Volley request for this row's badge so downloadVipImage can cancel it when
         * the row is reused.
         */
        com.android.volley.toolbox.ImageLoader.ImageContainer vipContainer;

    }
}
