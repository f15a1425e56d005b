/*
 * Binds a list of course rows, one map of strings per row, to a recycled single-item layout for an
 * AutoListView. getView inflates or reuses a row and keeps its child views in a ViewHolder stored
 * as the view's tag. initJsonData then fills the text fields, and DownloadPictures starts loading
 * the cover image. The holder and cover URL of the row being bound live in fields, so these steps
 * must finish for one row before the next row is bound. Each row's course_type value picks which
 * of two display sections is shown.
 */
package com.zallelin.Course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.R;
import com.zallelin.util.AutoListView;
import com.zallelin.util.SingleRequestQueue;

import java.util.List;
import java.util.Map;

public class CourseCommonAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Holder of the row currently being bound. getView sets it and the binding helpers read it, so
     * it is only meaningful during a single getView call.
     */
    private ViewHolder holder;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private List<Map<String, String>> list;
    private Context context;
    private static final String TAG = "CourseCommonAdapter";
    private String urlPath;
    AutoListView hdList;
    /**
     * Caches the child views of one inflated row so they are looked up once per view rather than
     * on every bind. imageContainer keeps that row's in-flight image request so it can be
     * cancelled when the view is reused.
     */
    private static class ViewHolder {
        LinearLayout ll_tx;
        LinearLayout ll_tx1;
        LinearLayout ll_tx2;
        LinearLayout ll_sz1;
        LinearLayout ll_sz2;
        TextView tv_classification;
        TextView tv_courseTime_tx;
        TextView tv_main_teacher;
        TextView tv_numPeople;
        TextView tv_courseTime;
        TextView tv_courseCategory;
        TextView tv_courseTitle;
        ImageView iv_coursePicture;
        ImageLoader.ImageContainer imageContainer;
    }
    /**
     * The list is kept by reference, not copied, so the caller's later changes show up after
     * notifyDataSetChanged. Each adapter builds its own ImageLoader over the queue from
     * SingleRequestQueue and a new CourseBitmapCache.
     */
    public CourseCommonAdapter(final Context context, List<Map<String, String>> list, AutoListView mListView) {
        this.hdList = mListView;
        this.context = context;
        this.list = list;
        mQueue = SingleRequestQueue.getRequestQueue(context);// 获取请求队列
        mImageLoader = new ImageLoader(mQueue, new CourseBitmapCache());// 获取图片缓存工具类
    }

    @Override
    public int getCount() {
        // One row per map, so an empty list shows no rows.
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they do not stay tied to an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no view to recycle. The layout is inflated, its
        // children are looked up into a fresh holder, and the holder is stored as the tag that the
        // else branch reads back on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.course_common_adapter, null);
            initViews(convertView);// 初始化控件
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Runs for new and recycled views alike, so each bind must overwrite everything a previous
        // row may have set on this view.
        initJsonData(position);  // 写入数据
        return convertView;
    }
    private void initJsonData(final int position) {
        String title = "";
        // Each of these keys must be present in the row map. A missing key yields null, and
        // toString then throws a NullPointerException.
        String classHour = list.get(position).get("class_hour").toString(); // 课程或者类型学习时间
        String studyNum = list.get(position).get("study_num").toString();// 课程或者类型学习人数
        String cover = list.get(position).get("cover").toString();// 课程图片
        String cateName = list.get(position).get("cate_name").toString();// 分类名字
        String courseTypeNum =  list.get(position).get("course_type").toString();

        // course_type "1" shows the tx sections with class hours and teacher, and "2" shows the sz
        // sections with class hours and a category label. Any other value leaves the title empty
        // and keeps whatever section visibility the recycled view already had.
        if ("1".equals(courseTypeNum)) {
            holder.ll_tx1.setVisibility(View.VISIBLE);
            holder.ll_tx2.setVisibility(View.VISIBLE);
            holder.ll_sz1.setVisibility(View.GONE);
            holder.ll_sz2.setVisibility(View.GONE);

            title = list.get(position).get("course_name").toString();  // 课程或者类型名称
            String mainTeacher = list.get(position).get("main_teacher").toString();// 主讲人
            holder.tv_courseTime_tx.setText(classHour);  // 课程或者类型学习时间
            holder.tv_main_teacher.setText(mainTeacher);
        } else if ("2".equals(courseTypeNum)){
            holder.ll_tx1.setVisibility(View.GONE);
            holder.ll_tx2.setVisibility(View.GONE);
            holder.ll_sz1.setVisibility(View.VISIBLE);
            holder.ll_sz2.setVisibility(View.VISIBLE);
            // course_type  1是课程  2是课程体系

            title = list.get(position).get("title").toString();  // 课程或者类型名称
            String sztype = list.get(position).get("sztype").toString();// 课程类型
            holder.tv_courseTime.setText(classHour);  // 课程或者类型学习时间
            // The category label is set only for sztype 0 to 3. Other values leave the text a
            // reused row showed before.
            if (sztype.equals("0")) {
                holder.tv_courseCategory.setText("实例");
            } else if (sztype.equals("1")) {
                holder.tv_courseCategory.setText("项目");
            } else if (sztype.equals("2")) {
                holder.tv_courseCategory.setText("模块");
            } else if (sztype.equals("3")) {
                holder.tv_courseCategory.setText("体系");
            }
        }

        // Stored in a field because DownloadPictures takes no arguments and reads the URL from
        // here.
        urlPath = cover;
        holder.tv_classification.setText(cateName);
        holder.tv_courseTitle.setText(title);
        holder.tv_numPeople.setText(studyNum); // 设置课程或者类型的学习人数


        DownloadPictures();  // 下载图片
    }

    @Override
    public void onClick(View arg0) {
        Toast.makeText(context, "wer", Toast.LENGTH_LONG).show();
    }

    /**
     * 初始化控件
     * @param convertView
     */
    private void initViews(View convertView) {
        holder.ll_tx = (LinearLayout) convertView.findViewById(R.id.ll_tx);
        holder.ll_tx1 = (LinearLayout) convertView.findViewById(R.id.ll_tx1);
        holder.ll_tx2 = (LinearLayout) convertView.findViewById(R.id.ll_tx2);
        holder.ll_sz1 = (LinearLayout) convertView.findViewById(R.id.ll_sz1);
        holder.ll_sz2 = (LinearLayout) convertView.findViewById(R.id.ll_sz2);


        holder.tv_classification = (TextView) convertView.findViewById(R.id.tv_classification);
        holder.tv_courseTitle = (TextView) convertView.findViewById(R.id.tv_courseTitle);
        holder.tv_numPeople = (TextView) convertView.findViewById(R.id.tv_numPeople);
        holder.tv_courseTime = (TextView) convertView.findViewById(R.id.tv_courseTime);
        holder.tv_courseCategory = (TextView) convertView.findViewById(R.id.tv_courseCategory);

        holder.tv_main_teacher = (TextView)convertView.findViewById(R.id.tv_main_teacher);
        holder.tv_courseTime_tx= (TextView) convertView.findViewById(R.id.tv_courseTime_tx);

        holder.iv_coursePicture = (ImageView) convertView.findViewById(R.id.iv_coursePicture);

    }

    /**
     * 下载图片
     */
    private void DownloadPictures() {
        // The listener shows img_commen_waiting as the placeholder while the image loads and again
        // if the load fails.
        ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(holder.iv_coursePicture, R.drawable.img_commen_waiting, R.drawable.img_commen_waiting);
        // A recycled view may still have a load running for its earlier row. Cancelling it stops
        // that older image from arriving in this view after the new one.
        if (holder.imageContainer != null) {
            holder.imageContainer.cancelRequest();
        }
        // Keeping the new container on the holder lets the next bind of this view cancel it.
        holder.imageContainer = mImageLoader.get(urlPath, imgListener);
    }
}
