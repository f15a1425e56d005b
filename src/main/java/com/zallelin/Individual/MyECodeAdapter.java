/*
 * Binds a list of string maps to list rows, each showing a title, a type icon chosen from "type",
 * a note icon chosen from "is_note" and an optional checkbox. getView inflates or reuses a row and
 * sets the shared holder. It then fills the row through initJsonData and tags the delete icon,
 * note icon and checkbox with the row index. Icon clicks go to a MyClickListener, which reads that
 * index back and hands it to the caller's myOnClick. Checkbox clicks flip the row's "isCheck" flag
 * in MyECodeListActivity.items.
 */
package com.zallelin.Individual;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyECodeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the current row's views; getView must set it before initViews and initJsonData run,
     * since both write through it rather than taking it as a parameter.
     */
    private ViewHolder holder;
    private MyClickListener mListener;
    String isCheck;
    /**
     * Overwritten on every bind, so it holds the index of the row bound last.
     */
    int positions;
    private List<String> dataIds;
    /**
     * Static; holds the list passed to the most recently created adapter.
     */
    public static List<Map<String, String>> listExplosive;
    /**
     * Same list object as listExplosive; it is not copied, so the caller's later changes to it
     * show up in the rows.
     */
    private List<Map<String, String>> rows;
    private String urlPath;
    private static final String TAG = "ScanDailAdapter";


    /**
     * A key's presence checks that row's box, but a row whose isCheck is "0" or "1" overrides it.
     */
    public Map<Integer, String> selected;


    public MyECodeAdapter(Context context, List<Map<String, String>> listExplosive, MyClickListener mListener) {
        this.context = context;
        this.listExplosive = listExplosive;
        this.rows = listExplosive;
        this.mListener = mListener;
        selected = new HashMap<>();
        dataIds = new ArrayList<>();
    }

    //控制checkbox的状态
    public boolean flage = false;

    /**
     * 设置填充数据到控件
     */
    private void initJsonData(int position) {

        // Every row map must contain type, is_note and isCheck, because equals is called on those
        // values directly.
        String title = rows.get(position).get("title");
        String type = rows.get(position).get("type");
        String entityId = rows.get(position).get("entity_id");
        String isNote = rows.get(position).get("is_note");
        String isCheck = rows.get(position).get("isCheck");

        positions = position;
        holder.tv_title.setText(title);

        // A type other than "1", "2" or "3" sets no icon, so a recycled row keeps the icon of the
        // row it showed before.
        if (type.equals("1")) {
            holder.iv_typebj.setBackground(context.getResources().getDrawable(R.drawable.e_txt2));
        } else if (type.equals("2")) {
            holder.iv_typebj.setBackground(context.getResources().getDrawable(R.drawable.e_paly));
        } else if (type.equals("3")) {
            holder.iv_typebj.setBackground(context.getResources().getDrawable(R.drawable.e_from));
        }

        if (isNote.equals("0")) {
            holder.iv_note.setBackground(context.getResources().getDrawable(R.drawable.e_pen2));
        } else if (isNote.equals("1")) {
            holder.iv_note.setBackground(context.getResources().getDrawable(R.drawable.e_pen3));
        }


        // Read on every bind, so changing flage and redrawing the list shows or hides every row's
        // box.
        if (flage) {
            holder.checkboxOperateData.setVisibility(View.VISIBLE);
        } else {
            holder.checkboxOperateData.setVisibility(View.GONE);
        }

        if (selected.containsKey(position)) {
            holder.checkboxOperateData.setChecked(true);
        } else {
            holder.checkboxOperateData.setChecked(false);
        }


        // Applied after selected, so it wins: a row in selected whose isCheck is "0" shows
        // unchecked.
        if (isCheck.equals("0")) {
            holder.checkboxOperateData.setChecked(false);
        } else if (isCheck.equals("1")) {
            holder.checkboxOperateData.setChecked(true);
        }


        //多选框的点击事件
        holder.checkboxOperateData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row index comes from the tag set in getView, because recycled views serve
                // different rows. The flag is read from this adapter's list but written to
                // MyECodeListActivity.items, so both must hold the same maps for the toggle to
                // flip back.
                if (rows.get((Integer) v.getTag(R.id.checkbox_operate_data)).get("isCheck").equals("0")) {
                    MyECodeListActivity.items.get((Integer) v.getTag(R.id.checkbox_operate_data)).put("isCheck", "1");
                } else {
                    MyECodeListActivity.items.get((Integer) v.getTag(R.id.checkbox_operate_data)).put("isCheck", "0");
                }

            }
        });
    }

    /**
     * 获取控件
     *
     * @param view
     */
    private void initViews(View view) {
        holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        holder.iv_typebj = (ImageView) view.findViewById(R.id.iv_typebj);
        holder.iv_note = (ImageView) view.findViewById(R.id.iv_note);
        holder.iv_collection = (ImageView) view.findViewById(R.id.iv_del);
        holder.checkboxOperateData = (CheckBox) view.findViewById(R.id.checkbox_operate_data);
    }


    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh inflate builds a holder and stores it as the view's tag; a recycled view
        // brings back its own holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.my_ecode_item_adapter, null);
            initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initJsonData(position);


        holder = (ViewHolder) convertView.getTag();
        // Each position is stored under the view's own id as key, which is the key MyClickListener
        // reads back.
        holder.iv_collection.setTag(R.id.iv_del, position);
        holder.iv_collection.setOnClickListener(mListener);

        holder.iv_note.setTag(R.id.iv_note, position);
        holder.iv_note.setOnClickListener(mListener);

        holder.checkboxOperateData.setTag(R.id.checkbox_operate_data, position);


        return convertView;
    }


    public static abstract class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids other than the delete and note icons fall through, so myOnClick only sees those
            // two clicks.
            switch (v.getId()) {
                case R.id.iv_del:// 删除
                    myOnClick((Integer) v.getTag(R.id.iv_del), v);
                    break;

                case R.id.iv_note:// 笔记
                    int position1 = (int) v.getTag(R.id.iv_note);
                    Log.e("2222", "编辑" + position1);

                    myOnClick((Integer) position1, v);

                    break;
            }

        }

        /**
         * Gets the row index from the clicked view's tag and the view itself, whose id tells
         * delete from note.
         */
        public abstract void myOnClick(int position, View v);
    }


    private static class ViewHolder {
        ImageView iv_typebj, iv_collection, iv_note;
        TextView tv_title;
        public CheckBox checkboxOperateData;
    }
}
