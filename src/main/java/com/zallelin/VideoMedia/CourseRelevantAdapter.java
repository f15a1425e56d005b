/*
 * Backs the related-courses list of the video page. getView reuses or inflates a
 * home_curriculum_adapter row and keeps its ViewHolder in the view tag, then fills the texts and
 * starts a cover load for that position. Covers load through a Volley ImageLoader on the shared
 * request queue from SingleRequestQueue, cached by CourseRelevantBitmapCache. The viewHolder and
 * urlPath fields carry the current row from getView into initData and DownloadPictures, so those
 * two methods are only valid right after getView has set them.
 */
package com.zallelin.VideoMedia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.R;
import com.zallelin.util.SingleRequestQueue;

import java.util.List;
import java.util.Map;

/**
 * 视频播放使用的相关课程的(courseRelevantFragment)适配器
 */
public class CourseRelevantAdapter extends BaseAdapter {

    private static final String TAG = "CourseRelevantAdapter";
    /**
     * Holds the holder of the row being bound by the latest getView call, not one holder for each
     * row.
     */
    private ViewHolder viewHolder;
    private List<Map<String, String>> list;
    private Context context;
    private RequestQueue mQueue;
    private String urlPath;
    private ImageLoader mImageLoader;

    //标题，分类，课程分类（实战，项目，模块），课时，观看人数。
    static class ViewHolder {
        TextView tv_courseTitle, tv_classification, tv_courseCategory,
                tv_courseTime, tv_numPeople;
        //封面
        ImageView iv_coursePicture;
        // Cover request last started for this row view.
        ImageLoader.ImageContainer imageContainer;

    }

    public CourseRelevantAdapter(Context context, List<Map<String, String>> list) {

        this.context = context;
        this.list = list;
        //实例化对象
        mQueue = SingleRequestQueue.getRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new CourseRelevantBitmapCache());

    }


    // 加载封面
    private void DownloadPictures() {
        // 当两个参数都是相同的图片的时候，可以直接简写成下面的样子
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                viewHolder.iv_coursePicture, R.drawable.img_commen_waiting,
                R.drawable.img_commen_waiting);
        // A recycled row view may still be waiting for the cover of an earlier position.
        // Cancelling that container keeps its late response from landing in this ImageView.
        if (viewHolder.imageContainer != null) {
            viewHolder.imageContainer.cancelRequest();
        }
        // The waiting drawable serves both as the placeholder and as the error image. The returned
        // container is saved so the next bind of this row view can cancel it.
        viewHolder.imageContainer = mImageLoader.get(urlPath, listener);

    }


    // 为每个item的组件加载数据
    private void initData(int position) {
        viewHolder.tv_courseTitle.setText(list.get(position).get("title"));
        // The classification field shows the item's course_id value.
        viewHolder.tv_classification.setText(list.get(position).get("course_id"));
        viewHolder.tv_courseTime.setText(list.get(position).get("class_hour"));
        viewHolder.tv_numPeople.setText(list.get(position).get("study_num"));
        String sztype = list.get(position).get("sztype");

        // The codes "0", "1" and "2" pick the category label. Other values leave the text view
        // unchanged.
        if (sztype.equals("0")) {
            viewHolder.tv_courseCategory.setText("实战");
        } else if (sztype.equals("1")) {
            viewHolder.tv_courseCategory.setText("项目");
        } else if (sztype.equals("2")) {
            viewHolder.tv_courseCategory.setText("模块");
        }

        // urlPath must be set before DownloadPictures runs, because that method reads the field
        // instead of taking a parameter.
        urlPath = list.get(position).get("cover");
        DownloadPictures();

    }

    // 寻找控件
    private void initView(View convertView) {
        viewHolder.tv_courseTitle = (TextView) convertView.findViewById(R.id.tv_courseTitle);
        viewHolder.tv_classification = (TextView) convertView.findViewById(R.id.tv_classification);
        viewHolder.tv_courseCategory = (TextView) convertView.findViewById(R.id.tv_courseCategory);
        viewHolder.tv_courseTime = (TextView) convertView.findViewById(R.id.tv_courseTime);
        viewHolder.tv_numPeople = (TextView) convertView.findViewById(R.id.tv_numPeople);
        viewHolder.iv_coursePicture = (ImageView) convertView.findViewById(R.id.iv_coursePicture);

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
        // The position serves as the id, so ids stay stable only while the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            //创建ViewHolder
            viewHolder = new ViewHolder();
            //创建管理器加载item布局文件
            convertView = View.inflate(context, R.layout.home_curriculum_adapter, null);
            //寻找控件
            initView(convertView);
            //将viewholder存储在view中
            convertView.setTag(viewHolder);
        } else {
            //获取缓存viewholder
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 为每个item的组件加载数据
        initData(position);
        return convertView;
    }

}
