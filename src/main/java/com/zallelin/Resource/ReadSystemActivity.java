/*
 * Shows one book's detail screen. It reads book_id from the launching intent and asks
 * ReadImplement for the book info. When the reply arrives on the main-thread Handler, it builds a
 * two-page ViewPager with a details fragment and an outline fragment. Tapping either label
 * TextView switches pages, and a sliding indicator image follows the selected page with a
 * translate animation. onCreate must run initViews, initHandler and initData in that order,
 * because the request needs mHandler and the reply handler needs mViewPager and the text views.
 */
package com.zallelin.Resource;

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
import com.zallelin.util.MyHandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadSystemActivity extends FragmentActivity {

	private static final String TAG = "ReadSystemActivity";
	/**
	 * The what code sent with the book-info request and matched in handleMessage.
	 */
	private static final int vReturn_Data = 100;
	private JSONObject object;
	private List<Map<String, String>> courseOutlineList;
	private ViewPager mViewPager;
	private int position;
	private MyHandlerThread myHandlerThread;
	private Handler mHandler;
	private ArrayList fragList;
	private ReadSystemPagerAdapter mAdapter;
	private String type;

	private TextView tv_label1, tv_label2;
	private ImageView iv_picture;
	private LinearLayout ll_allLaAbel;
	private int currIndex = 0;// 当前页卡编号
	private int textViewW = 0;// TextView宽度

	private LinearLayout ll_course_label;
	private ImageView  iv_collect;
	private TextView tv_collect,tv_course_name,tv_study_time,tv_courseTime,tv_numPeople;
	private ImageButton ib_return;
 
	private int chooseItem;
	private String entityId;


	private ReadInterface courseImplement;
	private String courseType;
	private String courseUrl;
	private String jsonStr;

	private boolean isCollect = false;

	private SharedPreferences sp;
    private String userId;
	/**
	 * Flattens a JSON array of catalogs into one list: each catalog becomes a map with type 0,
	 * followed by one map with type 1 for each entry of its video array, so a catalog with two
	 * videos yields three rows. A parse error stops the loop and returns the rows built so far.
	 */
	private List<Map<String,String>>  getCourseOutlineList(String string) {
		List list = new ArrayList();
		try {
			JSONArray parentArray = new JSONArray(string);
			for (int i = 0; i < parentArray.length(); i++) {
				HashMap map = new HashMap();
				JSONObject parentNode = (JSONObject) parentArray.get(i);
				map.put("entity_id", parentNode.getString("entity_id"));
				map.put("catalog_name", parentNode.getString("catalog_name"));
				map.put("type", "0");
				list.add(map);
				JSONArray subArray = parentNode.getJSONArray("video");
				if (subArray.length() > 0) {
					for (int j = 0; j < subArray.length(); j++) {
						JSONObject subNode = (JSONObject) subArray.get(j);
						HashMap map1 = new HashMap();
						map1.put("entity_id", subNode.getString("entity_id"));
						map1.put("title", subNode.getString("title"));
						map1.put("type", "1");
						list.add(map1);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void initData(Bundle savedInstanceState) {

		// Without extras, entityId stays null and a toast is shown, and the request below is still
		// sent with a null book_id.
		if (getIntent().getExtras() != null) {
			entityId = getIntent().getExtras().getString("book_id");
		}else{
		     Toast.makeText(ReadSystemActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
		}
		courseImplement = new ReadImplement();
		Map<String, String> map = new HashMap<String, String>();
		map.put("book_id", entityId);
		// The reply comes back to mHandler as a message with what vReturn_Data, so initHandler
		// must have run first.
		courseImplement.getBookInfo(ReadSystemActivity.this, mHandler,ReadUrlPath.Url_Read_getBookInfo, map, vReturn_Data);
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case vReturn_Data:
					// A null obj means nothing is built. If the string does not parse, object
					// keeps its earlier value, null on first use, and the pager is then built
					// without fragment arguments.
					if (msg.obj != null) {
						jsonStr = (String) msg.obj;
						 
				        try {
				        	object=new JSONObject(jsonStr);

						} catch (JSONException e) {
							e.printStackTrace();
						}
        				initViewPager(object);
					}
					break;
				}
			};
		};

		myHandlerThread = new MyHandlerThread("MyHandlerThread");
		myHandlerThread.setmMainHandler(mHandler);
	}

	private void initViewPager(JSONObject object) {

		fragList = new ArrayList();
		ReadSystemOutlineFragment courseOutlineFragment = new ReadSystemOutlineFragment();
		ReadSystemDetailsFragment courseDetailsFragment = new ReadSystemDetailsFragment();

		// The outline fragment gets the catalogs JSON and the details fragment gets the course
		// JSON, both as strings. A missing key throws and leaves the later arguments unset.
		if (object != null) {
			try {
				Bundle courseOutlineBundle = new Bundle();
				courseOutlineBundle.putString("cd_dCatalog",
						object.getString("catalogs"));
				// With position at 0 the outline fragment is passed 1; any other value is passed
				// unchanged.
				if (position == 0) {
					courseOutlineBundle.putInt("position", position + 1);
				} else {
					courseOutlineBundle.putInt("position", position);
				}
				courseOutlineFragment.setArguments(courseOutlineBundle);

				Bundle courseDetailsBundle = new Bundle();
				courseDetailsBundle.putString("co_course",
						object.getString("course"));
                
				initCourse(object.getString("course"));
				courseDetailsFragment.setArguments(courseDetailsBundle);
				
				
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Page order matters: index 0 is the details page and index 1 the outline, matching the
		// indexes given to tv_label1 and tv_label2.
		fragList.add(courseDetailsFragment);
		fragList.add(courseOutlineFragment);

		mAdapter = new ReadSystemPagerAdapter(getSupportFragmentManager(),
				fragList, type);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);

		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initViews() {
		ll_allLaAbel = (LinearLayout) findViewById(R.id.ll_allLaAbel);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		mViewPager = (ViewPager) findViewById(R.id.vp_pager);
		ib_return = (ImageButton) findViewById(R.id.ib_return);
		tv_course_name=(TextView) findViewById(R.id.tv_course_name);
		tv_study_time=(TextView) findViewById(R.id.tv_study_time);
		tv_courseTime=(TextView) findViewById(R.id.tv_courseTime);
		tv_numPeople=(TextView) findViewById(R.id.tv_numPeople);
		
		tv_label1 = (TextView) findViewById(R.id.tv_label1);
		tv_label2 = (TextView) findViewById(R.id.tv_label2);
		tv_label1.setOnClickListener(new MyLableOnClickListener(0));
		tv_label2.setOnClickListener(new MyLableOnClickListener(1));

		
		ib_return.setOnClickListener(new MyOnClickListener());
	
	}

	/**
	 * Changes the layout params only when the width differs, so repeated calls with the same width
	 * do not trigger a new layout.
	 */
	private void setImageViewWidth(int width) {

		if (width != iv_picture.getWidth()) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_picture
					.getLayoutParams();
			params.width = width;
			iv_picture.setLayoutParams(params);
		}

	}

	/**
	 * Colours each child of ll_allLaAbel, so every child must be a TextView. The child at the
	 * selected index gets the first colour and the rest get the second.
	 */
	private void setTextTitleSelectedColor(int position) {

		int j = ll_allLaAbel.getChildCount();
		for (int i = 0; i < j; i++) {

			TextView tv = (TextView) ll_allLaAbel.getChildAt(i);

			if (position == i) {
				tv.setTextColor(0xFF07A6E6);
			} else {
				tv.setTextColor(0xFFA6A6A6);
			}

		}
	}

	private class MyLableOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyLableOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			mViewPager.setCurrentItem(index);
		}

	}

	

	
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.ib_return:
				finish();
				break;

	 	
			}
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int currItem, float positionOffset,
				int positionOffsetPixels) {
			// The label width is read lazily because it is 0 until layout has run; the indicator
			// is then sized to one label.
			if (textViewW == 0) {
				textViewW = tv_label1.getWidth();
				setImageViewWidth(textViewW);
			}
		}

		@Override
		public void onPageSelected(int position) {

			if (textViewW == 0) {
				textViewW = tv_label1.getWidth();
			}

			// Moves the indicator from the old page's label to the new one; with labels 200 px
			// wide, going from page 0 to 1 slides it from x 0 to x 200.
			Animation animation = new TranslateAnimation(textViewW * currIndex,
					textViewW * position, 0, 0);// TranslateAnimation(float
												// xFromDelta,float
												// xToDelta, float yFromDelta,
												// float yToDelta)

			currIndex = position;

			animation.setFillAfter(true);// 动画执行后，停留在最后的位置
			animation.setDuration(300);
			iv_picture.startAnimation(animation);
			setTextTitleSelectedColor(position);
			setImageViewWidth(textViewW);

		}
	}

	 
	    
	    
	    /**
	     * Sets the title from book_name in the course JSON. If the JSON does not parse or the key
	     * is missing, the exception is caught and the title keeps its layout text.
	     */
	    void initCourse(String courseJson)
	    {
	    	try
			{
				JSONObject courseObject = new JSONObject(courseJson);
				     
                   if(courseObject.getString("book_name")!=null){
                	   tv_course_name.setText(courseObject.getString("book_name"));
                   }else{
                	   tv_course_name.setText("暂无内容");
                   }
		 		
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
	    	
	    	
	    }
	    	

	  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_system);

		initViews();
		initHandler();
		initData(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
