/*
 * Binds a list of books, each a map of string fields, into rows that show the name, publisher,
 * publish time, price and cover image, plus two purchase buttons. getView inflates or reuses a row
 * view, sets the shared holder field and tags the cover image view with the position, then
 * initData fills the views. initData also wires each button to open that row's URL and calls
 * downloadHeads, which loads the cover through a Volley ImageLoader backed by CourseBitmapCache
 * into the holder's image view.
 */
package com.zallelin.Home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.Course.CourseBitmapCache;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;

import java.util.List;
import java.util.Map;

public class ReadingListAdapter extends BaseAdapter{
    private List<Map<String, String>> list;
    private Context context;
    /**
     * Reassigned by every getView call; initViews, initData and downloadHeads all read it, so they
     * only work during that call.
     */
    private ViewHolder holder ;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;

    public ReadingListAdapter(Context context,List<Map<String, String>> list){
        this.context = context;
        this.list = list;

        /**
         * 请求队列
         */
        mQueue =  SingleRequestQueue.getRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new CourseBitmapCache());//内部缓存
    }
    /**
     * 下载教材封面
     * @param url
     */
    private void downloadHeads(String url) {
        // The same drawable is used while loading and on error, so a failed download leaves the
        // placeholder in place.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv_bookcover, R.drawable.readbookloadbj1, R.drawable.readbookloadbj1);
        mImageLoader.get(url, listener);
    }
    /** The button opens url, "amp;" removed, as the siege collection's buy buttons do. */
    private void openOnClick(Button button, final String url) {
        // A new listener replaces the button's earlier one, so a recycled row never keeps the
        // previous book's link.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every "amp;" is removed, so "a=1&amp;b=2" becomes "a=1&b=2" before the link is
                // opened with ACTION_VIEW.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("amp;",""))));
            }
        });
    }
    private void initViews(View view) {
        holder.tv_bookname = (TextView) view.findViewById(R.id.tv_bookname);
        holder.iv_bookcover = (ImageView) view.findViewById(R.id.iv_bookcover);


        holder.tv_publishing = (TextView) view.findViewById(R.id.tv_publishing);
        holder.iv_publishtime = (TextView) view.findViewById(R.id.iv_publishtime);
        holder.tv_fixed_price = (TextView) view.findViewById(R.id.tv_fixed_price);

        /**
         * 购买
         */
        holder.bt_purchase_url1 = (Button) view.findViewById(R.id.bt_purchase_url1);

        holder.bt_purchase_url2 = (Button) view.findViewById(R.id.bt_purchase_url2);
    }

    private void initData(int position) {

        // Values are read by key from this row's map.
        String bookname = list.get(position).get("bookname"); //书名
        String bookcover = list.get(position).get("bookcover"); //data 里面对应的属性名字

        String publishing = list.get(position).get("publishing"); //出版社
        String publishtime = list.get(position).get("publishtime"); //出版时间
        String fixed_price = list.get(position).get("fixed_price"); //定价
        String purchase_url1 = list.get(position).get("purchase_url1"); //购买地址1
        String purchase_url2 = list.get(position).get("purchase_url2");//购买地址2

        // The publisher and publish time get a fixed label prefix, while the price is shown as
        // received.
        holder.tv_bookname.setText(bookname);

        //出版社
        holder.tv_publishing.setText("出版社："+publishing);

        //出版时间

        holder.iv_publishtime.setText("出版时间："+publishtime);
        //定价

        holder.tv_fixed_price.setText(fixed_price);

        // 购买: set again on every bind, for this row's urls
        openOnClick(holder.bt_purchase_url1, purchase_url1);
        openOnClick(holder.bt_purchase_url2, purchase_url2);


        /**
         * 图片优化
         */
        if(holder.iv_bookcover.getTag() !=null && holder.iv_bookcover.getTag().equals(position)){
            // getView has just set the tag to this position, so the check passes and the cover is
            // requested on each bind.
            downloadHeads(bookcover);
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
        // Either the freshly inflated row or convertView is returned.
        View view = null;
        if (convertView == null){
            holder = new ViewHolder();

            //加载布局
            view = LayoutInflater.from(context).inflate(R.layout.reading_list_adapter, null);

            // Needs the holder created just above, because initViews writes into it.
            initViews(view);

            view.setTag(holder);

            holder.iv_bookcover.setTag(position);                          //图片优化
        }else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
            // A reused row is retagged so the cover check in initData matches this bind.
            holder.iv_bookcover.setTag(position);
        }

        initData(position);

        return view;
    }

    /**
     * Caches the row's child views, including both purchase buttons, so reuse skips the lookups.
     */
    private static class ViewHolder {
        TextView tv_bookname , tv_publishing ,iv_publishtime, tv_fixed_price ;
        ImageView iv_bookcover ;

        Button bt_purchase_url1 ,bt_purchase_url2;
    }
}
