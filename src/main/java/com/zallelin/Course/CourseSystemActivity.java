/*
 * Shows one system course: reads the course id from the launching intent and the login user id
 * from preferences, then requests the course data and, for a logged-in user, its collect status.
 * Each reply is handled on the main thread by mHandler, whose switch matches the message codes
 * passed with each request. The course reply builds a two-page ViewPager, a details page and an
 * outline page, whose tab labels and sliding underline follow the current page. The collect button
 * sends a collect or a cancel request depending on isCollect, which the status replies keep in
 * step with the button's icon and text. initViews and initHandler must run before initData, since
 * the requests need mHandler and the replies write to the views.
 */
package com.zallelin.Course;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.R;
import com.zallelin.Resource.ReadSystemPagerAdapter;
import com.zallelin.util.MyHandlerThread;
import com.zallelin.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseSystemActivity extends FragmentActivity {

	private static final String TAG = "CourseSystemActivity";	
	
	//初始化
	private LinearLayout ll_course_label;
	private LinearLayout ll_allLaAbel;
	private ImageView iv_picture;//底部的标题条
	private LinearLayout ll_collect;//是否收藏
	private ImageView iv_collect;
	private TextView tv_collect;
	private ViewPager mViewPager;//viewpager                              
	private ImageButton ib_return;//返回按键
	private TextView tv_label1, tv_label2;//viewpager的两个标题
	
	//底部标题距离左边的距离，和每页标题的长度
	private int currIndex = 0;
	/**
	 * currIndex is the page the underline currently sits under. textViewW is the width of one tab
	 * label; it is read lazily because a view's width is 0 until layout, so 0 here means not yet
	 * measured.
	 */
	private int textViewW = 0;
	
	//info
	private TextView tv_course_name,tv_study_time,tv_courseTime, tv_numPeople;

	private ArrayList fragList;
	private ReadSystemPagerAdapter mAdapter;

	/**
	 * Flat outline rows built from the dCatalog string when the course reply arrives; see
	 * getCourseOutlineList for the row format.
	 */
	private List<Map<String, String>> courseOutlineList;
	
	private SharedPreferences sp;
	private String userId;	
	private CourseInterface courseImplement;	
	private Handler mHandler;
	/**
	 * Taken from the intent extra and passed to the outline page, where a value of 0 is sent as 1.
	 */
	private int position;
	private JSONObject object;
	private String type, courseType;
	
	/**
	 * Message codes: 100 marks the course data reply, and 101 to 103 mark the check, collect and
	 * cancel replies. Each request is sent with its code, and the handler switches on msg.what to
	 * route the reply.
	 */
	private final static int vReturn_Data = 100;
	private String entityId;
	private String courseUrl;
	private String jsonStr;
	private MyHandlerThread  myHandlerThread;	

	/**
	 * Whether the course is currently collected. It is set only from a server reply in
	 * initCollect, and collectOrCancelCourse reads it to choose between a collect and a cancel
	 * request.
	 */
	private boolean isCollect = false;
	private static final int IS_COLLECT_COURSE = 101;
	private static final int COLLECT_COURSE = 102;
	private static final int CANCEL_COLLECT_COURSE = 103;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The three init steps run in this order because initData sends requests whose replies go
		// to mHandler and then update the views.
		setContentView(R.layout.course_system);		
	
		//初始化组件
		initViews();		
		//Handler的实例化
		initHandler();		
		//初始化数据
		initData(savedInstanceState);	
		
	}
	
	/**
	 * 将json串转换成课程大纲的list
	 * @param jsonString
	 */
	private List<Map<String, String>> getCourseOutlineList(String jsonString){
		
		// Flattens the catalog array into one list: each catalog becomes a row with type "0",
		// followed by one type "1" row per video. For example, catalog A with two videos and
		// catalog B with none give four rows: A, A's first video, A's second video, B. A JSON
		// error stops parsing and returns the rows added so far.
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		try {
			JSONArray myJsonArray = new JSONArray(jsonString);
			
			for(int i=0; i<myJsonArray.length(); i++){
				
				Map<String, String> map1 = new HashMap<String, String>();
				
    			JSONObject catalog = (JSONObject) myJsonArray.get(i);
    			map1.put("entity_id", catalog.getString("entity_id"));
    			map1.put("catalog_name", catalog.getString("catalog_name"));
    			map1.put("type", "0");
    			list.add(map1);
    			
    			JSONArray video = catalog.getJSONArray("video");
    			
    			if(video.length() > 0){
    				
    				for(int j=0; j<video.length(); j++){
    					
    					JSONObject video1 = (JSONObject) video.get(j);
    					Map<String, String> map2 = new HashMap<String, String>();
    					
    					map2.put("entity_id", video1.getString("entity_id"));
    					map2.put("title", video1.getString("title"));
    					map2.put("type", "1");
    					
    					list.add(map2);
    				}
    			}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	

	/**
	 * 处理收藏的逻辑
	 * @param json
	 * @param i
	 */
	private void initCollect(String json, int i){
		
		// Maps the reply status and the request code to the button state. Status 1 means collected
		// after a check or collect request, and not collected after a cancel. Status 0 means the
		// reverse, so a failed cancel leaves the button showing collected. Only collect and cancel
		// requests show a toast; the initial check updates the button silently.
		try {
			
			JSONObject myJSONObject = new JSONObject(json);
			JSONObject result = (JSONObject) myJSONObject.get("result");
			Integer status = (Integer) result.get("status"); // 0失败或未收藏 1成功或已收藏
			
			if(status == 0){
				
				if(i == IS_COLLECT_COURSE || i == COLLECT_COURSE){
					iv_collect.setImageResource(R.drawable.ico_course_tx_collect);
					tv_collect.setText("收藏课程");
					isCollect = false;
					
					if(i == COLLECT_COURSE){
						Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
					}
				}				
				
				if(i == CANCEL_COLLECT_COURSE){
					iv_collect.setImageResource(R.drawable.ico_course_tx_collect_2);
					tv_collect.setText("已收藏");
					isCollect = true;
					Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				}		
			}	
			
			if(status == 1){
				
				if(i == IS_COLLECT_COURSE || i == COLLECT_COURSE){
					iv_collect.setImageResource(R.drawable.ico_course_tx_collect_2);
					tv_collect.setText("已收藏");
					isCollect = true;
					
					if(i == COLLECT_COURSE){
						Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
					}
				}				
				
				if(i == CANCEL_COLLECT_COURSE){
					iv_collect.setImageResource(R.drawable.ico_course_tx_collect);
					tv_collect.setText("收藏课程");
					isCollect = false;
					Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
				}				 
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化查询参数等
	 * @param savedInstanceState	
	 */
	private void initData(Bundle savedInstanceState){
		
		sp = getSharedPreferences("login", MODE_PRIVATE); 
		// An empty user id means no one is logged in. The course URL then has no user segment, and
		// no collect-status check is sent.
		userId = sp.getString("user_id", "");
		
		if(getIntent().getExtras() != null){				
		
			entityId =  getIntent().getExtras().getString("entity_id");
			position =  getIntent().getExtras().getInt("position");		
			courseType =  getIntent().getExtras().getString("course_type");
			
			// For example, entity 12 and user 7 give URL_SYSTEM_COURSE + "12/user_id/7"; with no
			// user it is URL_SYSTEM_COURSE + "12".
			if("".equals(userId)){
				courseUrl = CourseUrlPath.URL_SYSTEM_COURSE + entityId;
			}else{
				courseUrl = CourseUrlPath.URL_SYSTEM_COURSE + entityId + "/user_id/" + userId;
			}			
			
		}else{
			Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
		}		

		//初始化课程
		courseImplement = new CourseImplement();
		// The handler treats a vReturn_Data message as this reply and builds the pager from its
		// JSONObject.
		courseImplement.getCourseSystem(this, mHandler, courseUrl, vReturn_Data);
		
		//判断课程是否收藏
		if(!"".equals(userId)){
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", userId);
			map.put("course_id", entityId);
			courseImplement.isCollectCourse(this, mHandler, CourseUrlPath.URL_IS_COLLECT_COURSE, map, IS_COLLECT_COURSE);
		}		
	}

	/**
	 * Handler的实例化
	 */
	private void initHandler() {
		
		// Created in onCreate, so it is bound to the main thread's looper. Every case skips a null
		// msg.obj, which leaves the screen unchanged. vReturn_Data carries a JSONObject, while the
		// three collect codes carry the raw reply string.
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {					
			
				switch (msg.what) {
					case vReturn_Data:
						if(msg.obj != null){
							object = (JSONObject) msg.obj;						
							initViewPager(object);
						}						
						break;
						
					case IS_COLLECT_COURSE:
						if(msg.obj != null){
							jsonStr = (String) msg.obj;
							initCollect(jsonStr, IS_COLLECT_COURSE);
						}						
						break;
						
					case COLLECT_COURSE:
						if(msg.obj != null){
							jsonStr = (String) msg.obj;
							initCollect(jsonStr, COLLECT_COURSE);
						}						
						break;
						
					case CANCEL_COLLECT_COURSE:
						if(msg.obj != null){
							jsonStr = (String) msg.obj;
							initCollect(jsonStr, CANCEL_COLLECT_COURSE);
						}						
						break;

					default:
						break;
				}
			};
		};
		
		myHandlerThread = new  MyHandlerThread("MyHandlerThread");
		myHandlerThread.setmMainHandler(mHandler);	
	}
	
	/**
	 * 初始化ViewPager的数据
	 * @param object
	 */
	private void initViewPager(JSONObject object) {
		
		// Builds both pages from the course reply. dCatalog goes to the outline fragment as an
		// argument and is also flattened into courseOutlineList. The course object goes to the
		// details fragment and fills the header fields through initCourse. A missing key stops the
		// remaining argument setup, but both fragments are still added.
		fragList = new ArrayList();	
		CourseSystemOutlineFragment courseSystemOutlineFragment = new CourseSystemOutlineFragment();		
		CourseSystemDetailsFragment courseSystemDetailsFragment = new CourseSystemDetailsFragment();		
		
		//设置fragment的属性
		if(object != null){
			
			try {
				Bundle mBundle = new Bundle();
				String s  = object.getString("dCatalog");
				mBundle.putString("cd_dCatalog", s);
				mBundle.putString("course_type", courseType);

				// A position of 0 is passed on as 1 and any other value passes unchanged, so 0 and
				// 1 both give 1, and 3 gives 3.
				if(position == 0){
					mBundle.putInt("position", position+1);
				}else{
					mBundle.putInt("position", position);
				}
				
				courseSystemOutlineFragment.setArguments(mBundle);
				
				Bundle mDetailsBundle = new Bundle();
				mDetailsBundle.putString("co_course", object.getString("course"));
				initCourse(object.getString("course"));
				courseSystemDetailsFragment.setArguments(mDetailsBundle);
				
				courseOutlineList = getCourseOutlineList(s);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//把fragment交给adapter
		fragList.add(courseSystemDetailsFragment);
		// Page 0 is the details fragment and page 1 is the outline, which matches tab labels 0 and
		// 1 in initViews.
		fragList.add(courseSystemOutlineFragment);
	
		mAdapter = new ReadSystemPagerAdapter(getSupportFragmentManager(), 
				fragList, type);
		
		mViewPager.setAdapter(mAdapter);
		// The pager opens on the details page. From then on the listener moves the underline and
		// recolors the labels on each page change.
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}			
	
	/**
	 * 初始化组件
	 */
	private void initViews() {
		
		//课程标签		
		ll_course_label = (LinearLayout) findViewById(R.id.ll_course_label);		
		
		ll_allLaAbel = (LinearLayout) findViewById(R.id.ll_allLaAbel);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		mViewPager = (ViewPager) findViewById(R.id.vp_pager);//ViewPage
		ib_return = (ImageButton) findViewById(R.id.ib_return);//返回
		
		//课程基本信息
		tv_course_name = (TextView) findViewById(R.id.tv_course_name);//课程名称
		tv_study_time = (TextView) findViewById(R.id.tv_study_time);//学习时长
		tv_courseTime = (TextView) findViewById(R.id.tv_courseTime);//课时
		tv_numPeople = (TextView) findViewById(R.id.tv_numPeople);//人数
		
		tv_label1 = (TextView) findViewById(R.id.tv_label1);//标签1
		tv_label2 = (TextView) findViewById(R.id.tv_label2);//标签2

		tv_label1.setOnClickListener(new MyLableOnClickListener(0));
		tv_label2.setOnClickListener(new MyLableOnClickListener(1));
		
		ll_collect.setOnClickListener(new MyOnClickListener());
		ib_return.setOnClickListener(new MyOnClickListener());
	}	

	/**
	 * 监听不同页面发生的事情
	 */
	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			// 首次滑动时取标题宽度作为底部标题条的宽度
			if (textViewW == 0) {
				// The label width is still 0 before layout, so it is read on the first scroll, and
				// the underline is resized to one label's width.
				textViewW = tv_label1.getWidth();
				setImageViewWidth(textViewW);
			}
		}

		@Override
		public void onPageSelected(int position) {

			// onPageSelected can fire, for example from a label tap, before any scroll callback
			// has measured the width, so the width is read here too.
			if (textViewW == 0) {
				textViewW = tv_label1.getWidth();
			}
			
			// 底部标题条从当前页移动到选中页	移动距离 = 页序号*标题的长度
			TranslateAnimation animation = new TranslateAnimation(
					textViewW * currIndex, textViewW * position, 0, 0);
			// The underline slides from the old page's offset to the new one. With labels 300 px
			// wide, going from page 0 to page 1 animates from 0 to 300 px. currIndex is updated
			// only after the animation is built, so the start offset uses the old page.
			currIndex = position;
			// Fill-after keeps the bar drawn at the end offset, because the animation does not
			// move its layout position.
			animation.setFillAfter(true);
			animation.setDuration(300);//动画时长
			iv_picture.startAnimation(animation);//底部标题条
			setTextTitleSelectedColor(position);
			setImageViewWidth(textViewW);
		}
	}

	/**
	 * 设置底部标题条的大小
	 * @param w
	 */
	private void setImageViewWidth(int w) {
		// The layout params change only when the width differs, so repeated calls with the same
		// width do not request a new layout.
		if (w != iv_picture.getWidth()) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_picture.getLayoutParams();
			lp.width = w;
			iv_picture.setLayoutParams(lp);
		}
	}

	/**
	 * 设置标签标题的颜色
	 * @param selectPos
	 */
	private void setTextTitleSelectedColor(int selectPos) {

		// Every child of the label row is cast to TextView. The child at selectPos gets the
		// highlight color and all the others get the plain color.
		int count = ll_allLaAbel.getChildCount();
				
		for (int i = 0; i < count; i++) {

			TextView tx = (TextView) ll_allLaAbel.getChildAt(i);
			
			if (selectPos == i) {
				tx.setTextColor(0xff07a6e6);
			} else {
				tx.setTextColor(0xffa6a6a6);
			}
		}
	}

	/**
	 * 标签的监听
	 */
	private class MyLableOnClickListener implements View.OnClickListener {

		/**
		 * The page this label opens: 0 for details, 1 for outline.
		 */
		private int index = 0;

		public MyLableOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}
	
	/**
	 * 控件的点击事件监听
	 */
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.ib_return:
				finish();
				break;					
			
			case R.id.ll_collect:
				
				// Taps that Utils.isFastDoubleClick reports as a fast repeat are ignored, so they
				// send no request.
				if(!Utils.isFastDoubleClick()){					
					collectOrCancelCourse();
				}

				break;

			default:
				break;
			}			
		}
	}

	/**
	 * 收藏或取消收藏课程
	 */
	void collectOrCancelCourse(){
		
		// When no one is logged in, only a toast is shown and no request is sent. Otherwise
		// isCollect picks cancel or collect. isCollect itself changes only when the reply reaches
		// initCollect, so a second tap before the reply sends the same request again.
		if("".equals(userId)){
			Toast.makeText(this, "登录后才能收藏", Toast.LENGTH_SHORT).show();
		}else{
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", userId);
			map.put("course_id", entityId);
			
			if(isCollect){
				courseImplement.cancelCollectCourse(this, mHandler, CourseUrlPath.URL_CANCEL_COLLECT_COURSE, map, CANCEL_COLLECT_COURSE);
			}else{
				courseImplement.collectCourse(this, mHandler, CourseUrlPath.URL_COLLECT_COURSE, map, COLLECT_COURSE);
			}
		}
	}

	/**
	 * 解析课程信息并显示
	 * @param co_course
	 */
	void initCourse(String co_course){
		
		try {
			
			JSONObject object = new JSONObject(co_course);
			
			// A field sent as an empty JSON array reads back as "[]" and shows a placeholder, or
			// "0" for the study count. A missing key throws, and the catch skips every field after
			// it.
			if(object.getString("course_name") == null || object.getString("course_name").equals("[]")){
				tv_course_name.setText("暂无内容");
			}else{
				tv_course_name.setText(object.getString("course_name"));
			}
			
			if(object.getString("class_hour") == null || object.getString("class_hour").equals("[]")){
				tv_courseTime.setText("暂无内容");
			}else{
				tv_courseTime.setText(object.getString("class_hour"));
			}
			
			if(object.getString("study_num") == null || object.getString("study_num").equals("[]")){
				tv_numPeople.setText("0");
			}else{
				tv_numPeople.setText(object.getString("study_num"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
