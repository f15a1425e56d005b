/*
 * Binds hot forum posts, each a map of string fields, into rows that show the post title and the
 * forum it belongs to. getView inflates or reuses a row view, points the shared holder field at
 * that row's ViewHolder, and then initJsonData copies the two fields into the text views.
 */
package com.zallelin.Home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallelin.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 首页 ,热帖JSon解析以及显示数据
 */

public class HotPostAdapter extends BaseAdapter {
    private static final String TAG = "HotPostAdapter";
    private Context context;
    private ArrayList<Map<String, String>> listExplosive;
    /**
     * Reassigned by every getView call; initViews and initJsonData read it, so they only work
     * during that call.
     */
    private ViewHolder holder;

    public HotPostAdapter(Context context, ArrayList<Map<String, String>> listExplosive) {
        this.context = context;
        this.listExplosive = listExplosive;
    }

    private void initViews(View view) {
        holder.tv_title = (TextView) view.findViewById(R.id.tv_title); //标题
        holder.tv_forum = (TextView) view.findViewById(R.id.tv_forum);  //板块
    }

    //初始化热帖数据
    private void initJsonData(int position) {

        String title = listExplosive.get(position).get("title");  //数据库对应的字段
        String forum = listExplosive.get(position).get("forum");

        holder.tv_title.setText(title); //标题
        holder.tv_forum.setText(forum);  //板块
    }

    @Override
    public int getCount() {
        return listExplosive.size();
    }

    @Override
    public Object getItem(int position) {
        return listExplosive.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // With no recycled view, a new row is inflated and its holder is stored as the view's tag
        // for later reuse.
        if (view == null) {

            holder = new ViewHolder();
            view = View.inflate(context, R.layout.home_hotpost_adapter, null);

            initViews(view);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        initJsonData(position);//jason 解析

        return view;
    }

    /**
     * Caches the row's two text views so that reuse skips findViewById.
     */
    private static class ViewHolder {
        TextView tv_title, tv_forum;
    }
}
