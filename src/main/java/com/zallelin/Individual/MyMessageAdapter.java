package com.zallelin.Individual;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.R;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the message list. Each row is a map with the keys "title", "content", "dateline",
 * "url" and "new".
 */
public class MyMessageAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> list;
    /**
     * Reassigned in getView before initViews and initData run, so both always work on the row
     * being bound.
     */
    private ViewHolder holder;


    public MyMessageAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    private void initData(int position) {

        String title = list.get(position).get("title");
        String content = list.get(position).get("content");
        String dateline = list.get(position).get("dateline");
        String url = list.get(position).get("url");
        String isNew = list.get(position).get("new");

        // A missing, empty or literal "null" title leaves the TextView with whatever text it
        // already has.
        if (title != null && !"".equals(title) && !title.equals("null")) {
            holder.tv_title.setText(title);
        }

        holder.tv_date_line.setText(dateline);
        holder.tv_content.setText(content);

        // Only "1" counts as unread. Any other value, including a missing key, is shown as read.
        if ("1".equals(isNew)) {
            holder.tv_is_read.setText("未读");
            holder.tv_is_read.setBackgroundColor(Color.parseColor("#87b869"));
        } else {
            holder.tv_is_read.setText("已读");
            holder.tv_is_read.setBackgroundColor(Color.parseColor("#d9d9d9"));
        }
    }

    private void initViews(View convertView) {
        holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
        holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        holder.tv_date_line = (TextView) convertView.findViewById(R.id.tv_date_line);
        holder.tv_is_read = (TextView) convertView.findViewById(R.id.tv_is_read);
        holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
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

        // Child views are looked up once per inflated row. Recycled rows carry their holder in the
        // view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.my_message_adapter, null);
            initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initData(position);
        return convertView;
    }

    private static class ViewHolder{
        LinearLayout ll_item;
        TextView tv_title;
        TextView tv_date_line;
        TextView tv_is_read;
        TextView tv_content;
    }
}
