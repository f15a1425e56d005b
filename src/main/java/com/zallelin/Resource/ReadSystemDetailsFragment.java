/*
 * Shows the description of a book or course. onCreateView inflates the layout, looks up its views,
 * parses the co_course JSON string from the arguments and writes its introduce field into
 * tv_desciption. A Handler on the main thread sets img_head to the Bitmap carried by any message
 * with what RCODE.
 */
package com.zallelin.Resource;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadSystemDetailsFragment extends Fragment {

    private static final String TAG = "ReadSystemDetailsFragment";

    private static final int RCODE = 100;

    private JSONObject co_course;

    private TextView tv_desciption, tv_main_teacher, tv_type, tv_classhour, tv_studynum, tv_teacher_info;
    private LinearLayout tv_dex;
	private LinearLayout ll;
    private ImageView img_head;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RCODE) {
                // msg.obj must be a Bitmap, or this cast throws.
                Bitmap courseHead = (Bitmap) msg.obj;
                img_head.setImageBitmap(courseHead);
            }
        }
    };

    private void initData() {

        Bundle bundle = getArguments();
        try {
           // Expects an arguments bundle holding a co_course string; if the string does not parse,
           // co_course stays null.
           co_course = new JSONObject((String) bundle.get("co_course"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    private void initViews(View view) {
  	
  	    ll=(LinearLayout) view.findViewById(R.id.ll);
  	    // ll and tv_dex are hidden on every creation, so only the remaining views show.
  	    ll.setVisibility(View.GONE);
        tv_dex = (LinearLayout) view.findViewById(R.id.tv_dex);
        tv_dex.setVisibility(View.GONE);
        tv_desciption = (TextView) view.findViewById(R.id.tv_desciption);
        
         tv_type = (TextView) view.findViewById(R.id.tv_type);
        tv_main_teacher = (TextView) view.findViewById(R.id.tv_main_teacher);
        tv_teacher_info = (TextView) view.findViewById(R.id.tv_teacher_info);
        img_head = (ImageView) view.findViewById(R.id.img_head);
    }
    private void setAll() {

        try {
            // An introduce value that is JSON null or the literal text [] counts as empty and
            // shows the placeholder.
            if (!co_course.isNull("introduce")&&!co_course.getString("introduce").equals("[]")) {
                tv_desciption.setText(co_course.getString("introduce"));
            } else {
                tv_desciption.setText("暂无内容");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.course_system_details_fragment, container, false);

        // The views are found and the JSON parsed before setAll runs, because it needs both.
        initViews(view);
        initData();
        setAll();

        return view;
    }
}
