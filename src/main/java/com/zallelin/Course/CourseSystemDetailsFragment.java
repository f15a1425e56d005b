/*
 * Shows a course's description, main teacher and teacher info from the JSON string passed as the
 * "co_course" argument, and loads the teacher picture into the head image. onCreateView binds the
 * views, parses the argument and fills the text, then requests the picture, whose Bitmap comes
 * back to handler under RCODE.
 */
package com.zallelin.Course;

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
import com.zallelin.VideoMedia.VideoImplement;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseSystemDetailsFragment extends Fragment {
	
	private static final String TAG = "CourseOutlineFragment";
	private static final int RCODE = 100;
	
	private JSONObject co_course;
	
	private TextView tv_desciption;
	private TextView tv_type;
	private TextView tv_main_teacher;
	private TextView tv_teacher_info;
	private ImageView img_head;
	
	/**
	 * Only messages with RCODE are handled, and their obj must be a Bitmap.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == RCODE) {				
				Bitmap bitmap =(Bitmap) msg.obj;				
				img_head.setImageBitmap(bitmap);
			}				
		};		
	};	
	
	/**
	 * 从参数中读取课程信息
	 */
	private void initData() {
		
		Bundle args = getArguments();
		
		try {
			// The "co_course" argument is set by CourseSystemActivity from the course object of
			// its reply.
			co_course = new JSONObject((String)args.get("co_course"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化控件
	 * @param view
	 */
	private void initViews(View view){
		
		tv_desciption = (TextView) view.findViewById(R.id.tv_desciption);//介绍
		tv_type = (TextView) view.findViewById(R.id.tv_type);//分类
		tv_main_teacher = (TextView) view.findViewById(R.id.tv_main_teacher);// 教师
		tv_teacher_info = (TextView) view.findViewById(R.id.tv_teacher_info);//讲师个人
		img_head = (ImageView) view.findViewById(R.id.img_head);//头像		
	}	
	
	/**
	 * 设置
	 */
	private void setAll(){
		
		// The description uses optString with a null fallback, so a missing key shows the
		// placeholder. main_teacher and teacher_info use getString, where a missing key throws and
		// the catch leaves the remaining fields unset. A value of "[]" marks a field sent as an
		// empty array.
		try {
			
			//课程描述
			if(co_course.optString("description", null) == null || co_course.optString("description", null).equals("[]")){
				tv_desciption.setText("暂无内容");
			}else{
				tv_desciption.setText(co_course.optString("description", null));
			}
			
			//主讲老师
			if(co_course.getString("main_teacher") == null || co_course.getString("main_teacher").equals("[]")){
				tv_main_teacher.setText("暂无内容");
			}else{
				tv_main_teacher.setText(co_course.getString("main_teacher"));
			}
			
			//老师信息
			if(co_course.getString("teacher_info") == null || co_course.getString("teacher_info").equals("[]")){
				tv_teacher_info.setText("暂无内容");
			}else{
				tv_teacher_info.setText(co_course.getString("teacher_info"));
			}			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Order matters here: the views must exist and co_course must be parsed before setAll
		// writes the text.
		View view = inflater.inflate(R.layout.course_system_details_fragment, container, false);
		
		//初始化控件
		initViews(view);
		//初始化数据
		initData();
		//初始化界面
		setAll();
		
		// The picture request is sent after the text is filled, so a missing teacher_pic key skips
		// only the image.
		try {
			String s = co_course.getString("teacher_pic");	
			VideoImplement videoImplement = new VideoImplement();
			videoImplement.ObtainTeacherpicture(getActivity(), handler, s, RCODE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return view;
	}

}
