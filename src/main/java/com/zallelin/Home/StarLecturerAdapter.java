/*
 * Binds lecturer maps to list rows showing a rounded head image, a name, a level and an
 * introduction. The constructor initializes the Universal Image Loader singleton and builds the
 * display options. getView inflates or recycles a row and sets the shared holder field, then
 * initData fills the texts and hands the head URL to that loader. The constructor also creates a
 * Volley queue and a Volley ImageLoader.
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

public class StarLecturerAdapter extends BaseAdapter {
    private Context  context;// 上下文对象
    private List<Map<String, String>> list;// 数据集合
    /**
     * Set by getView before each bind. initViews, initData and downloadHeads all read it, so they
     * depend on that order.
     */
    private ViewHolder holder;// ViewHolder
    private static class ViewHolder {// ViewHolder，提高效率
        ImageView iv_head;
        TextView tv_username;
        TextView tv_teacher_level;
        TextView tv_introduce;
    }
    public StarLecturerAdapter(Context context, List<Map<String, String>> list) {
        super();
        this.context = context;
        this.list = list;
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .build();
        // Initialize ImageLoader with configuration.
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton. If it was already initialized, Universal Image
        // Loader keeps the earlier configuration and ignores this one.
        imageLoader.init(configuration);
        // Shared by every row: a null or empty URI shows the empty-head drawable, and loaded
        // bitmaps are cached in memory and on disk, stretched to the view's exact size and drawn
        // with rounded corners of radius 90 pixels.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ico_my_top_head_none)
                // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)
                // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(90))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // 第一步应该是定义一个请求队列,封装了 HTTP 请求队列的一些描述信息,是请求队列的上下文
        mQueue = SingleRequestQueue.getRequestQueue(context);
        // 第二步实例化 ImageLoader
        mImageLoader = new com.android.volley.toolbox.ImageLoader(mQueue, new CourseBitmapCache());
    }

    private DisplayImageOptions options;// 设置图片显示相关参数
    private ImageLoader imageLoader;
    private RequestQueue mQueue;// 定义的一个请求队列,封装了 HTTP 请求队列的一些描述信息,是请求队列的上下文
    private com.android.volley.toolbox.ImageLoader mImageLoader;
    /**
     * Universal Image Loader tracks loads per ImageView, so binding a recycled row to a new URL
     * supersedes the earlier load for that view.
     */
    private void downloadHeads(String headUrl) {
        imageLoader.displayImage(headUrl, holder.iv_head, options);
    }
    /**
     * Reads the four keys that addItem in the activity stores. A missing key gives null, which
     * setText shows as empty text and the loader treats as an empty URI.
     */
    private void initData(int position) {
        // 从map中取出数据
        String username = list.get(position).get("username");
        String head_image = list.get(position).get("head_image");
        String teacher_level = list.get(position).get("teacher_level");
        String introduce = list.get(position).get("introduce");
        holder.tv_username.setText(username);
        holder.tv_teacher_level.setText(teacher_level);
        holder.tv_introduce.setText(introduce);
        // 显示联网下载的图片
        downloadHeads(head_image);
    }
    /**
     * 得到控件的id，简化代码
     *
     * @param convertView
     */
    private void initViews(View convertView) {
        holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
        holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
        holder.tv_teacher_level = (TextView) convertView.findViewById(R.id.tv_teacher_level);
        holder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
    }
    @Override
    public int getCount() {
        // One row per map in the list passed to the constructor, which the activity refills in
        // place.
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
        // 当没有缓存的View时加载新的布局文件,当有缓存的View时,直接使用缓存的View,复用了
        if (convertView == null) {// 没有缓存
            // A fresh holder for each inflated row: initViews fills it, and setTag stores it so
            // that recycled rows skip findViewById.
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.star_lecturer_adapter, null);
            initViews(convertView);
            convertView.setTag(holder);
        } else {// 有缓存
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs in both branches after holder is set, so the row shows this position's data whether
        // or not it was recycled.
        initData(position);
        return convertView;
    }
}
