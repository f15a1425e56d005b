/*
 * Binds a list of items, each a map of string fields, into rows that show a title, an icon for the
 * item type, and a note icon and a collect icon whose images depend on the item's flags. getView
 * fills the row through initJsonData, then stores the row position on both icons under keyed tags
 * and attaches the shared MyClickListener. When an icon is clicked, MyClickListener.onClick
 * chooses the tag key by the view's id and passes the position to the subclass's myOnClick.
 */
package com.zallelin.Home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.R;

import java.util.ArrayList;
import java.util.Map;

public class ScanDailAdapter extends BaseAdapter {
    private static final String TAG = "ScanDailAdapter" ;
    private Context context;
    private ArrayList<Map<String,String>> listExplosive;
    /**
     * Reassigned by every getView call and read by initViews and initJsonData during that call.
     */
    private ViewHolder holder ;

    private String urlPath;
    /**
     * One listener instance serves every row; the row is identified only by the position tag on
     * the clicked view.
     */
    private MyClickListener mListener;

    public ScanDailAdapter(Context context, ArrayList<Map<String,String>> listExplosive,MyClickListener mListener){
        this.context = context;
        this.listExplosive = listExplosive;
        this.mListener = mListener;
    }

    private void initViews(View view) {
        holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        holder.iv_typebj = (ImageView) view.findViewById(R.id.iv_typebj);
        holder.iv_note = (ImageView) view.findViewById(R.id.iv_note);
        holder.iv_collection = (ImageView) view.findViewById(R.id.iv_collection);
    }

    //初始化条目数据
    private void initJsonData(int position) {

        String title = listExplosive.get(position).get("title");  //数据库对应的字段
        String type = listExplosive.get(position).get("type");
        String entity_id = listExplosive.get(position).get("entity_id");

        String is_note = listExplosive.get(position).get("is_note"); //是否有笔记
        String is_collect = listExplosive.get(position).get("is_collect");   //是否有收藏

        holder.tv_title.setText(title);

        // Only type "1", "2" or "3" sets an icon; any other value leaves a reused view showing the
        // previous row's icon.
        if (type.equals("1")) {
            holder.iv_typebj.setBackground(context.getResources().getDrawable(R.drawable.e_txt2));
        } else if (type.equals("2")) {
            holder.iv_typebj.setBackground(context.getResources().getDrawable(R.drawable.e_paly));
        } else if (type.equals("3")) {
            holder.iv_typebj.setBackground(context.getResources().getDrawable(R.drawable.e_from));
        }

        //是否有笔记，0可添加，1有笔记
        if (is_note.equals("0")){
            holder.iv_note.setBackground(context.getResources().getDrawable(R.drawable.e_pen2));

        }else if (is_note.equals("1")){
            // An is_note value other than "0" or "1" changes nothing, so a reused row keeps its
            // old icon.
            holder.iv_note.setBackground(context.getResources().getDrawable(R.drawable.e_pen3));
        }

        //是否收藏
        if (is_collect.equals("0")){
            // The same rule applies here: a value other than "0" or "1" keeps the reused view's
            // previous icon.
            holder.iv_collection.setBackground(context.getResources().getDrawable(R.drawable.e_collect));
        }else if (is_collect.equals("1")){
            holder.iv_collection.setBackground(context.getResources().getDrawable(R.drawable.e_collect2));
        }

    }

    @Override
    public int getCount() {
        return listExplosive.size();
    }

    @Override
    public Object getItem(int i) {
        return listExplosive.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null){

            holder = new ViewHolder();
            view = View.inflate(context, R.layout.my_scandailone_item_adapter,null);
            initViews(view);
            view.setTag(holder);

        }else{
            holder = (ViewHolder) view.getTag();
        }

        initJsonData(position);//解析JSon
        // Reads back the holder already in the field, so holder is unchanged.
        holder = (ViewHolder) view.getTag();
        /**
         * 收藏
         */
        holder.iv_collection.setTag(R.id.iv_collection,position);  //为这个collection添加一个tag
        // The position tag is keyed by the view's own id, which is the key MyClickListener uses to
        // read it back.
        holder.iv_collection.setOnClickListener(mListener); //选中收藏图标
        /**
         * 笔记
         */
        holder.iv_note.setTag(R.id.iv_note,position);
        // Setting the listener again on each bind is harmless, because every row shares the same
        // instance.
        holder.iv_note.setOnClickListener(mListener);
        return view;
    }

    /**
     * Subclasses implement myOnClick; onClick turns a click into a row position by reading the tag
     * that getView stored under the view's id.
     */
    public static abstract class MyClickListener implements View.OnClickListener{
        public abstract void myOnClick(int position, View v);  //监听事件

        @Override
        public void onClick(View v) {
            switch (v.getId()){

                //笔记
                case R.id.iv_note:
                    // The cast works because getView stored the position, boxed as an Integer,
                    // under this key; clicks from views with any other id do nothing.
                    myOnClick((Integer) v.getTag(R.id.iv_note),v);
                    break;

                //收藏
                case R.id.iv_collection:
                    myOnClick((Integer) v.getTag(R.id.iv_collection),v);
                    break;
            }
        }
    }

    /**
     * Caches the title and the three icons so that reuse skips findViewById.
     */
    private static class ViewHolder{
        TextView tv_title;
        ImageView iv_typebj,iv_note,iv_collection;
    }
}
