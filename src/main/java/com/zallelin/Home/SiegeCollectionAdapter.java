/*
 * Binds a list of maps to a list view in which each row shows two books side by side, reading keys
 * ending in 1 for the left book and 2 for the right. getView inflates or recycles a row and points
 * the shared holder field at that row's views. initData then fills the texts, hides the right half
 * when it has no title, sets the purchase-link click handlers and asks downloadHeads to load both
 * covers through Volley's ImageLoader. The helpers read holder instead of taking it as a
 * parameter, so they must run only after getView has assigned it.
 */
package com.zallelin.Home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class SiegeCollectionAdapter extends BaseAdapter {
    private Context  context;// 上下文对象
    private List<Map<String, String>> list;// 数据集合
    /**
     * Points at the holder of the row currently being bound. It is reassigned on every getView
     * call, so it is only meaningful during that call.
     */
    private ViewHolder holder;// ViewHolder
    private static class ViewHolder {// ViewHolder，提高效率
        TextView tv_bookname1;
        TextView tv_publishing1;
        TextView tv_publishtime1;
        TextView tv_fixed_price1;
        ImageView iv_ckxq1;
        ImageView bookcover1;
        TextView tv_bookname2;
        TextView tv_publishing2;
        TextView tv_publishtime2;
        TextView tv_fixed_price2;
        ImageView iv_ckxq2;
        ImageView bookcover2;
        /**
         * Handles of the cover loads last started for this row, kept so that when the row is
         * recycled the old loads can be cancelled before new ones start.
         */
        ImageLoader.ImageContainer coverRequest1;
        ImageLoader.ImageContainer coverRequest2;
    }
    public SiegeCollectionAdapter(Context context, List<Map<String, String>> list) {
        super();
        this.context = context;
        this.list = list;
        // 第一步应该是定义一个请求队列,封装了 HTTP 请求队列的一些描述信息,是请求队列的上下文
        mQueue = SingleRequestQueue.getRequestQueue(context);
        // 第二步实例化 ImageLoader
        mImageLoader = new ImageLoader(mQueue, new CourseBitmapCache());
    }
    private RequestQueue mQueue;// 定义的一个请求队列,封装了 HTTP 请求队列的一些描述信息,是请求队列的上下文
    private ImageLoader mImageLoader;
    /**
     * Starts the cover loads for both halves, with the logo drawable as placeholder and as error
     * image. A load still pending from the row's previous position is cancelled first, so a slow
     * old image cannot land on the recycled view.
     */
    private void downloadHeads(String headUrl1,String headUrl2) {
        // 第三步获取 ImageListener
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.bookcover1,
                R.drawable.ico_sign_logo, R.drawable.ico_sign_logo);
        if (holder.coverRequest1 != null) {
            holder.coverRequest1.cancelRequest();
        }
        holder.coverRequest1 = mImageLoader.get(headUrl1, listener);
        if (holder.coverRequest2 != null) {
            holder.coverRequest2.cancelRequest();
        }
        // The second load is cancelled before this check, so a row with no right-hand book still
        // drops any pending request from its previous use.
        if (headUrl2 == null) {
            return;
        }
        ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(holder.bookcover2,
                R.drawable.ico_sign_logo, R.drawable.ico_sign_logo);
        holder.coverRequest2 = mImageLoader.get(headUrl2, listener1);
    }
    /**
     * Copies the map at position into the holder's views. A missing key gives null: setText(null)
     * leaves the title or price blank, while the labelled fields show the word null, e.g. "出版社：" +
     * null gives "出版社：null".
     */
    private void initData(int position) {
        // 从map中取出数据
        String bookname1 = list.get(position).get("bookname1");
        String bookcover1 = list.get(position).get("bookcover1");
        String publishing1 = list.get(position).get("publishing1");
        String publishtime1 = list.get(position).get("publishtime1");
        String fixed_price1 = list.get(position).get("fixed_price1");
        final String purchase_url1 = list.get(position).get("purchase_url1");
        String bookname2 = list.get(position).get("bookname2");
        String bookcover2 = list.get(position).get("bookcover2");
        String publishing2 = list.get(position).get("publishing2");
        String publishtime2 = list.get(position).get("publishtime2");
        String fixed_price2 = list.get(position).get("fixed_price2");
        final String purchase_url2 = list.get(position).get("purchase_url2");
        holder.tv_bookname1.setText(bookname1);
        holder.tv_bookname2.setText(bookname2);
        holder.tv_publishing1.setText("出版社："+publishing1);
        holder.tv_publishing2.setText("出版社："+publishing2);
        holder.tv_publishtime1.setText("出版时间："+publishtime1);
        holder.tv_publishtime2.setText("出版时间："+publishtime2);
        holder.tv_fixed_price1.setText(fixed_price1);
        holder.tv_fixed_price2.setText(fixed_price2);
        // A last row with one book leaves the second half empty.
        ((View) holder.tv_bookname2.getParent()).setVisibility(bookname2 == null ? View.INVISIBLE : View.VISIBLE);
        // 显示联网下载的图片
        downloadHeads(bookcover1,bookcover2);
        // A new listener is set on each bind and replaces the one from the row's previous
        // position, so a click opens the URL captured for the book now shown.
        holder.iv_ckxq1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // This is the value of Intent.ACTION_VIEW, so the system picks an app able to show
                // the parsed link.
                intent.setAction("android.intent.action.VIEW");
                // Turns HTML-escaped ampersands back into plain ones before parsing. For example,
                // "a=1&amp;b=2" becomes "a=1&b=2".
                Uri content_url=Uri.parse(purchase_url1.replace("amp;",""));
                intent.setData(content_url);
                context.startActivity(intent);
            }
        });
        // Same link handling as the left book, using the right book's purchase URL.
        holder.iv_ckxq2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url=Uri.parse(purchase_url2.replace("amp;",""));
                intent.setData(content_url);
                context.startActivity(intent);
            }
        });
    }
    /**
     * 得到控件的id，简化代码
     *
     * @param convertView
     */
    private void initViews(View convertView) {
        holder.tv_bookname1 = (TextView) convertView.findViewById(R.id.tv_bookname1);
        holder.tv_publishing1 = (TextView) convertView.findViewById(R.id.tv_publishing1);
        holder.tv_publishtime1 = (TextView) convertView.findViewById(R.id.tv_publishtime1);
        holder.tv_fixed_price1 = (TextView) convertView.findViewById(R.id.tv_fixed_price1);
        holder.iv_ckxq1 = (ImageView) convertView.findViewById(R.id.iv_ckxq1);
        holder.bookcover1 = (ImageView) convertView.findViewById(R.id.bookcover1);
        holder.tv_bookname2 = (TextView) convertView.findViewById(R.id.tv_bookname2);
        holder.tv_publishing2 = (TextView) convertView.findViewById(R.id.tv_publishing2);
        holder.tv_publishtime2 = (TextView) convertView.findViewById(R.id.tv_publishtime2);
        holder.tv_fixed_price2 = (TextView) convertView.findViewById(R.id.tv_fixed_price2);
        holder.iv_ckxq2 = (ImageView) convertView.findViewById(R.id.iv_ckxq2);
        holder.bookcover2 = (ImageView) convertView.findViewById(R.id.bookcover2);
    }
    @Override
    public int getCount() {
        // One list entry per row, so the number of books shown is at most twice this count.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position itself serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 当没有缓存的View时加载新的布局文件,当有缓存的View时,直接使用缓存的View,复用了
        if (convertView == null) {// 没有缓存
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.siege_collection_adapter, null);
            initViews(convertView);
            // Storing the holder on the view lets a recycled row reach its views without calling
            // findViewById again.
            convertView.setTag(holder);
        } else {// 有缓存
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs after holder is set in both branches, because initData and downloadHeads work
        // through that field.
        initData(position);
        return convertView;
    }
}
