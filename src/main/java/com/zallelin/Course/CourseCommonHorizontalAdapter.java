/*
 * Binds a list of course rows to a layout that shows two items side by side: item i goes to row
 * i/2, on the left when i is even and on the right when it is odd. getView reuses or inflates the
 * row view and its ViewHolder. initJsonData binds the left item through initData, then either
 * binds the right item through initRightData or, on the last row of an odd-length list, swaps the
 * right half for a placeholder layout. Each half stores its entity_id as the tag of its clickable
 * layout, and clicks on either half go to the Callback given to the constructor.
 */
package com.zallelin.Course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.R;
import com.zallelin.util.AutoListView;
import com.zallelin.util.SingleRequestQueue;

import java.util.List;
import java.util.Map;

/**
 * 一行中显示两个课程或者课程体系，course_type 为1 是课程，为2 是课程体系。
 */
public class CourseCommonHorizontalAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Holder of the row being bound. getView sets it and every binding helper reads it during the
     * same call.
     */
    private ViewHolder holder;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private List<Map<String, String>> list;
    private Context context;
    private static final String TAG = "CourseCommonAdapter";
    private String urlPath;
    private String urlPathRight;
    AutoListView hdList;
    /**
     * Receives every click on a left or right half. It must be non-null, because onClick calls it
     * without a check.
     */
    private Callback mCallback;

    /**
     * One holder covers both halves of a row: the left fields have no suffix, the right ones end
     * in _right, and each half has its own image request container.
     */
    private static class ViewHolder {
        LinearLayout ll_tx;
        LinearLayout ll_tx_right;
        LinearLayout ll_sz;
        LinearLayout ll_sz_right;
        LinearLayout ll_left; // 左边
        LinearLayout ll_right; // 右边
        LinearLayout ll_right_instead;  // 无右边时候 显示的布局
        TextView tv_classification;
        TextView tv_courseTitle;// 课程名字 或者 系列课程名字
        TextView tv_main_teacher; // 主讲
        TextView tv_courseTime_tx;// 课程时间
        TextView tv_numPeople; // 学习人数
        TextView tv_courseTime;// 课程和时间
        TextView tv_courseCategory;// 课程或者分类
        ImageView iv_coursePicture; // 课程或者分类图片
        ImageLoader.ImageContainer imgContainer; // 左边图片的请求
        ImageLoader.ImageContainer imgContainerRight; // 右边图片的请求


        // 右边的布局
        TextView tv_classification_right;
        TextView tv_courseTitle_right;// 课程名字 或者 系列课程名字
        TextView tv_main_teacher_right; // 主讲
        TextView tv_courseTime_tx_right;// 课程时间
        TextView tv_numPeople_right; // 学习人数
        TextView tv_courseTime_right;// 课程和时间
        TextView tv_courseCategory_right;// 课程或者分类
        ImageView iv_coursePicture_right; // 课程或者分类图片

    }
    /**
     * The list is kept by reference. Each adapter builds its own ImageLoader over the queue from
     * SingleRequestQueue and a new CourseBitmapCache.
     */
    public CourseCommonHorizontalAdapter(final Context context, List<Map<String, String>> list, AutoListView mListView, Callback mCallback) {
        this.hdList = mListView;
        this.context = context;
        this.list = list;
        this.mCallback=mCallback;
        mQueue = SingleRequestQueue.getRequestQueue(context);// 获取请求队列
        mImageLoader = new ImageLoader(mQueue, new CourseBitmapCache());// 获取图片缓存工具类
    }


    @Override
    public int getCount() {
        // Gives the number of rows needed to hold the items in pairs, rounding up. For example, 5
        // items give 5/2+1 = 3 rows, 4 items give 2, 1 item gives 1 and an empty list gives 0. The
        // size==1 branch returns the same value the odd-size formula would.
        if (list.size() % 2 == 1) {
            if (list.size() > 1) {
                return (list.size() / 2 + 1);
            } else if (list.size() == 1) {
                return list.size();
            }
        }

        return (list.size()/2);
    }
    @Override
    public Object getItem(int position) {
        // Indexes the flat item list directly with the position passed in.
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means inflating the two-column layout and storing a new holder as its
        // tag. Otherwise the holder is read back from the recycled view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.course_common_horizontal_adapter, null);
            initViews(convertView);// 初始化控件
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        initJsonData(position);  // 写入数据
        return convertView;
    }
    // 判断 item 要显示的内容
    private void initJsonData(final int position) {

        // Row p shows items 2p and 2p+1. With 5 items, row 1 binds items 2 and 3.
        initData(position*2);

        int secondPosition = position*2 + 1;

        // 奇数个数据时 最后一行只显示左边
        if (list.size() % 2 == 1 && (list.size() / 2 + 1) == position + 1) {
            // Reached only on the last row of an odd-length list. With 5 items, row 2 has
            // position+1 = 3 = 5/2+1 and index 5 does not exist, so the right half is hidden and
            // the placeholder is shown instead.
            holder.ll_right.setVisibility(View.GONE);
            holder.ll_right_instead.setVisibility(View.VISIBLE);
        } else {
            // initRightData turns the right half back on, because this view may have been hidden
            // as the last row of an earlier bind.
            initRightData(secondPosition);
        }


    }

    // 左边
    private void initData(final int position) {
        String courseName = "";
        // All these keys must be present in the map. A missing one yields null, and toString then
        // throws a NullPointerException.
        String courseId =list.get(position).get("entity_id").toString(); // 课程或者类型ID
        String classHour = list.get(position).get("class_hour").toString(); // 课程或者类型学习时间
        String studyNum = list.get(position).get("study_num").toString();// 课程或者类型学习人数
        String cover = list.get(position).get("cover").toString();// 课程图片
        String cateName = list.get(position).get("cate_name").toString();// 分类名字
        String courseTypeNum =  list.get(position).get("course_type").toString();

        // course_type "1" shows the tx block with class hours and teacher, and "2" shows the sz
        // block with class hours and category. Any other value leaves the name empty and both
        // blocks as the recycled view had them.
        if ("1".equals(courseTypeNum)) {
            holder.ll_tx.setVisibility(View.VISIBLE);
            holder.ll_sz.setVisibility(View.GONE);

            courseName = list.get(position).get("course_name").toString();  // 课程或者类型名称
            String mainTeacher = list.get(position).get("main_teacher").toString();// 主讲人
            holder.tv_courseTime_tx.setText(classHour);  // 课程或者类型学习时间
            holder.tv_main_teacher.setText(mainTeacher);
        } else if ("2".equals(courseTypeNum)){
            holder.ll_tx.setVisibility(View.GONE);
            holder.ll_sz.setVisibility(View.VISIBLE);
            // course_type  1是课程  2是课程体系

            courseName = list.get(position).get("title").toString();  // 课程或者类型名称
            String sztype = list.get(position).get("sztype").toString();// 课程类型
            holder.tv_courseTime.setText(classHour);  // 课程或者类型学习时间
            // Any other sztype leaves the recycled category text unchanged.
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

        holder.tv_classification.setText(cateName);
        holder.tv_courseTitle.setText(courseName);
        holder.tv_numPeople.setText(studyNum); // 设置课程或者类型的学习人数
        // ll_left is the view handed to the Callback on a click, so the entity_id stored here lets
        // the receiver tell which item was tapped.
        holder.ll_left.setTag(courseId);

        // 下载图片
        urlPath = cover;
        // img_commen_waiting is shown while the image loads and again on failure.
        ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(holder.iv_coursePicture, R.drawable.img_commen_waiting, R.drawable.img_commen_waiting);
        // Cancels the request this view started for an earlier row, so a late response cannot
        // overwrite the new cover.
        if (holder.imgContainer != null) {
            holder.imgContainer.cancelRequest();
        }
        // Tracked apart from the right half's container, so cancelling one request never touches
        // the other.
        holder.imgContainer = mImageLoader.get(urlPath, imgListener);
    }

    // 右边
    private void initRightData(final int position) {
        // Undoes any hiding of the right half left by an earlier last-row bind of this recycled
        // view.
        holder.ll_right_instead.setVisibility(View.GONE);
        holder.ll_right.setVisibility(View.VISIBLE);
        String courseName = "";
        String courseId =list.get(position).get("entity_id").toString(); // 课程或者类型ID
        String classHour = list.get(position).get("class_hour").toString(); // 课程或者类型学习时间
        String studyNum = list.get(position).get("study_num").toString();// 课程或者类型学习人数
        String cover = list.get(position).get("cover").toString();// 课程图片
        String cateName = list.get(position).get("cate_name").toString();// 分类名字
        String courseTypeNum =  list.get(position).get("course_type").toString();

        // Uses the same course_type split as the left half, applied to the _right views.
        if ("1".equals(courseTypeNum)) {
            holder.ll_tx_right.setVisibility(View.VISIBLE);
            holder.ll_sz_right.setVisibility(View.GONE);

            courseName = list.get(position).get("course_name").toString();  // 课程或者类型名称
            String mainTeacher = list.get(position).get("main_teacher").toString();// 主讲人
            holder.tv_courseTime_tx_right.setText(classHour);  // 课程或者类型学习时间
            holder.tv_main_teacher_right.setText(mainTeacher);
        } else if ("2".equals(courseTypeNum)){
            holder.ll_tx_right.setVisibility(View.GONE);
            holder.ll_sz_right.setVisibility(View.VISIBLE);
            // course_type  1是课程  2是课程体系

            courseName = list.get(position).get("title").toString();  // 课程或者类型名称
            String sztype = list.get(position).get("sztype").toString();// 课程类型
            holder.tv_courseTime_right.setText(classHour);  // 课程或者类型学习时间
            // Only sztype 0 to 3 set the label. Other values keep the text this view showed
            // before.
            if (sztype.equals("0")) {
                holder.tv_courseCategory_right.setText("实例");
            } else if (sztype.equals("1")) {
                holder.tv_courseCategory_right.setText("项目");
            } else if (sztype.equals("2")) {
                holder.tv_courseCategory_right.setText("模块");
            } else if (sztype.equals("3")) {
                holder.tv_courseCategory_right.setText("体系");
            }
        }

        holder.tv_classification_right.setText(cateName);
        holder.tv_courseTitle_right.setText(courseName);
        holder.tv_numPeople_right.setText(studyNum); // 设置课程或者类型的学习人数
        // The Callback receiver reads this tag back, just as it does for the left half.
        holder.ll_right.setTag(courseId);
        // 下载图片
        urlPathRight = cover;
        ImageLoader.ImageListener imgListenerRight = ImageLoader.getImageListener(holder.iv_coursePicture_right, R.drawable.img_commen_waiting, R.drawable.img_commen_waiting);
        // Cancels the earlier right-half load in the same way as the left half, tracked through
        // imgContainerRight.
        if (holder.imgContainerRight != null) {
            holder.imgContainerRight.cancelRequest();
        }
        holder.imgContainerRight = mImageLoader.get(urlPathRight, imgListenerRight);
    }

    @Override
    public void onClick(View view) {
        // Both halves land here because initViews registers this adapter as their listener. The
        // view passed on is ll_left or ll_right, carrying its entity_id tag.
        mCallback.click(view);
    }

    /**
     * This is the interface for callback
     */
    public interface Callback {
        /**
         * The member function of callback
         */
        void click(View v);
    }

    /**
     * 初始化控件
     * @param convertView
     */
    private void initViews(View convertView) {

        holder.ll_tx = (LinearLayout) convertView.findViewById(R.id.ll_tx);
        holder.ll_tx_right = (LinearLayout) convertView.findViewById(R.id.ll_tx_right);
        holder.ll_sz = (LinearLayout) convertView.findViewById(R.id.ll_sz);
        holder.ll_sz_right = (LinearLayout) convertView.findViewById(R.id.ll_sz_right);


        holder.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
        holder.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
        // Listeners are attached once, when the view is inflated. Recycled views keep them, and
        // only the tags change on each bind.
        holder.ll_left.setOnClickListener(this);
        holder.ll_right.setOnClickListener(this);
        holder.ll_right_instead = (LinearLayout) convertView.findViewById(R.id.ll_right_instead);
        holder.tv_classification = (TextView) convertView.findViewById(R.id.tv_classification);
        holder.tv_courseTitle = (TextView) convertView.findViewById(R.id.tv_courseTitle);
        holder.tv_main_teacher = (TextView)convertView.findViewById(R.id.tv_main_teacher);
        holder.tv_courseTime_tx= (TextView) convertView.findViewById(R.id.tv_courseTime_tx);
        holder.tv_numPeople = (TextView) convertView.findViewById(R.id.tv_numPeople);
        holder.tv_courseTime = (TextView) convertView.findViewById(R.id.tv_courseTime);
        holder.tv_courseCategory = (TextView) convertView.findViewById(R.id.tv_courseCategory);
        holder.iv_coursePicture = (ImageView) convertView.findViewById(R.id.iv_coursePicture);


        /* 右边 */
        holder.tv_classification_right = (TextView) convertView.findViewById(R.id.tv_classification_right);
        holder.tv_courseTitle_right = (TextView) convertView.findViewById(R.id.tv_courseTitle_right);
        holder.tv_main_teacher_right = (TextView)convertView.findViewById(R.id.tv_main_teacher_right);
        holder.tv_courseTime_tx_right= (TextView) convertView.findViewById(R.id.tv_courseTime_tx_right);
        holder.tv_numPeople_right = (TextView) convertView.findViewById(R.id.tv_numPeople_right);
        holder.tv_courseTime_right = (TextView) convertView.findViewById(R.id.tv_courseTime_right);
        holder.tv_courseCategory_right = (TextView) convertView.findViewById(R.id.tv_courseCategory_right);
        holder.iv_coursePicture_right = (ImageView) convertView.findViewById(R.id.iv_coursePicture_right);
    }






}
