/*
 * Shows the details tab of the video page. onCreateView binds the text and image views, parses the
 * "co_video" and "co_course" JSON strings from the fragment arguments, fills the texts from them,
 * then asks VideoImplement for the teacher picture. The picture comes back through the handler
 * field, which puts the Bitmap from any message whose what equals RCODE into img_head. The order
 * matters: views must be found before setAll writes to them, and the arguments must be parsed
 * before setAll and the picture request read them.
 */
package com.zallelin.VideoMedia;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放页面课程详情
 */
public class CourseDetailsFragment extends Fragment {

    private static final String TAG = "CourseOutlineFragment";
    private static final int RCODE = 100;

    private TextView tv_desciption, tv_type, tv_classHour, tv_studyNum,
            tv_mainTeacher, tv_teacherInfo;
    private ImageView img_head;
    private JSONObject co_video, co_course;

    /**
     * Created without a Looper, so messages are handled on the thread whose looper was current
     * when the fragment was constructed. RCODE is the what value given to ObtainTeacherpicture, so
     * its reply can be told apart here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RCODE) {
                Bitmap bitmap = (Bitmap) msg.obj;
                img_head.setImageBitmap(bitmap);
            }
        }
    };

    private void initData() {

        Bundle bundle = getArguments();
        try {
            // Both arguments arrive as JSON text, not objects. A parse error is only printed.
            co_video = new JSONObject((String) bundle.get("co_video"));
            co_course = new JSONObject((String) bundle.get("co_course"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        tv_desciption = (TextView) view.findViewById(R.id.tv_desciption);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        tv_classHour = (TextView) view.findViewById(R.id.tv_classhour);
        tv_studyNum = (TextView) view.findViewById(R.id.tv_studynum);
        tv_mainTeacher = (TextView) view.findViewById(R.id.tv_mainteacher);
        tv_teacherInfo = (TextView) view.findViewById(R.id.tv_teacherinfo);
        img_head = (ImageView) view.findViewById(R.id.img_head);
    }

    private void setAll() {
        try {
            tv_desciption.setText(co_video.getString("description"));
            tv_classHour.setText(co_video.getString("class_hour"));
            // Appends the people-count suffix, so a study_num of "120" shows as "120人".
            tv_studyNum.setText(co_video.getString("study_num") + "人");
            tv_mainTeacher.setText(co_course.getString("main_teacher"));
            tv_teacherInfo.setText(co_course.getString("teacher_info"));
            // The sztype codes "0", "1" and "2" map to three labels. Any other value leaves
            // tv_type with its layout text.
            String sztype = co_video.getString("sztype");
            if ("0".equals(sztype)) {
                tv_type.setText("实例");
            } else if ("1".equals(sztype)) {
                tv_type.setText("项目");
            } else if ("2".equals(sztype)) {
                tv_type.setText("模块");
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_details_fragment,
                container, false);
        initViews(view);
        initData();
        setAll();
        try {
            // The course's teacher_pic value is handed over together with the handler and RCODE.
            // The bitmap arrives later in handleMessage, after this view has been returned.
            String teacherPicture = co_course.getString("teacher_pic");
            new VideoImplement().ObtainTeacherpicture(getActivity(),
                    handler, teacherPicture, RCODE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

}
