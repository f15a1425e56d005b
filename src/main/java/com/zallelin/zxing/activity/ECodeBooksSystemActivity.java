/*
 * Shows the catalog of one book as the single page of a ViewPager. onCreate reads the login
 * preferences and the entity_id extra, then hands the catalog URL, a token and book_id map,
 * mHandler and vReturn_Data to CourseImplement.isCollectCourse. When a message with that code
 * reaches mHandler, its string is parsed and the "msg" field goes into an
 * ECodeBooksSystemOutlineFragment as the "cd_dCatalog" argument. That fragment is the only page
 * given to ReadSystemPagerAdapter. The back image finishes the activity.
 */
package com.zallelin.zxing.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallelin.Course.CourseImplement;
import com.zallelin.Course.CourseInterface;
import com.zallelin.Course.CourseUrlPath;
import com.zallelin.R;
import com.zallelin.Resource.ReadSystemPagerAdapter;
import com.zallelin.util.MyHandlerThread;
import com.zallelin.util.URL_Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECodeBooksSystemActivity extends FragmentActivity {

	private static final String TAG = "CourseSystemActivity";
	
	private ImageView iv_back;
	private ViewPager mViewPager;
	private ArrayList fragList;
	private ReadSystemPagerAdapter mAdapter;
	private int currIndex = 0;
	
	private int position ;
	private String courseType;
	private String type ;
	private String jsonStr;
	private String userId;
	private String entityId;//课程ID
	private CourseInterface courseImplement;
	private SharedPreferences sp;
	private JSONObject object;
	
	private MyHandlerThread myHandlerThread;
	private Handler mHandler;
		/**
		 * Message code for the catalog reply; it is the code passed with the request and the only
		 * case handleMessage acts on.
		 */
		private static final int vReturn_Data = 100;
		private static final int IS_COLLECT_COURSE = 101;
		private static final int COLLECT_COURSE = 102;
		private static final int CANCEL_COLLECT_COURSE = 103;
		
	private String courseUrl;
	private List<Map<String,String>> courseOutlineList;
	
	private boolean isCollect = false;
	private int chooseItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebooks_system);
		
		// Order matters: initHandler must run before initData, which passes mHandler with the
		// request, and initViews must run before any reply reaches initViewPager, which uses
		// mViewPager.
		initViews();
		initHandler();
		initData(savedInstanceState);
	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so handleMessage may touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The reply arrives as a JSON string in msg.obj. A null obj is ignored, and a
				// parse failure is logged and a toast is shown, so in both cases the pager is never set up.
				case vReturn_Data:
					if(msg.obj != null){
						jsonStr = (String) msg.obj;
						
						JSONObject resultObj;
						try {
							resultObj = new JSONObject(jsonStr);
							initViewPager(resultObj);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ECodeBooksSystemActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
						}
						 
					}
					break;
				default:
					break;
				}
			}
		};
		myHandlerThread = new MyHandlerThread("MyHandlerThread");
		myHandlerThread.setmMainHandler(mHandler);
	}

	private void initViews() {
		mViewPager = (ViewPager)findViewById(R.id.vp_pager);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new MyOnClickListener());
	}

	private void initData(Bundle savedInstanceState) {
		
		// user_id is read from the private "login" preferences and defaults to an empty string
		// when absent.
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		
		// Without extras only a toast is shown; the request below still runs, with entityId left
		// null as book_id.
		if(getIntent().getExtras() != null){
			entityId = getIntent().getExtras().getString("entity_id");
			courseUrl = CourseUrlPath.ECODECATALOGLIST;
		}else{
			Toast.makeText(ECodeBooksSystemActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
		}
		
		courseImplement = new CourseImplement();
		Map<String, String> map = new HashMap<String, String>();
        map.put("token", URL_Path.KEY);
		map.put("book_id", entityId);//课程ID
		courseImplement.isCollectCourse(ECodeBooksSystemActivity.this, mHandler, CourseUrlPath.ECODECATALOGLIST, map, vReturn_Data);
	}

	/**
	 * If "msg" is missing, getString throws and the exception is caught, so the fragment is still
	 * added but without arguments and courseOutlineList is not updated.
	 */
	private void initViewPager(JSONObject object) {
		
        fragList = new ArrayList();
        ECodeBooksSystemOutlineFragment courseSystemOutlineFragment = new ECodeBooksSystemOutlineFragment();
        if(object != null){
        	try {
        		Bundle bundle = new Bundle();
				String catalogStr = object.getString("msg");
				bundle.putString("cd_dCatalog", catalogStr);
				courseSystemOutlineFragment.setArguments(bundle);
				new Bundle();
				// Keeps a flat copy of the same catalog: parent rows with type "0", each followed
				// by its children with type "1".
				courseOutlineList = getCourseOutlineList(catalogStr);//课程章节大纲List封装
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        fragList.add(courseSystemOutlineFragment);
        
        //得到碎片管理器
        mAdapter = new ReadSystemPagerAdapter(getSupportFragmentManager(),fragList,type);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
    /**
     * ViewPager页面切换监听类
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    	
        @Override
        public void onPageSelected(int arg0) {           
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {           
        }
        
        @Override
        public void onPageScrollStateChanged(int arg0) {           
        }
    }
    

    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    }
    
    /**
     * 封装课程大纲数据
     * @param cd_dCatalogStr
     * @return list
     */
    private List<Map<String,String>> getCourseOutlineList(String cd_dCatalogStr) {
    	
    	List<Map<String,String>> result = new ArrayList<Map<String,String>>();    	
    	
    	JSONArray cd_dCatalog;
		try {
			cd_dCatalog = new JSONArray(cd_dCatalogStr);
			for (int i = 0; i < cd_dCatalog.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject parant = (JSONObject) cd_dCatalog.get(i);
				map.put("entity_id", parant.getString("entity_id"));
				map.put("catalog_name", parant.getString("catalog_name"));
				map.put("type", "0");
				result.add(map);
				
				// getJSONArray throws when "child" is absent, so the whole walk ends at that
				// parent, after its own row was added.
				JSONArray subs = parant.getJSONArray("child");
				if (subs.length() > 0) {
					for (int j = 0; j < subs.length(); j++) {
						JSONObject sub = (JSONObject) subs.get(j);
						HashMap<String, String> map1 = new HashMap<String, String>();
						map1.put("entity_id", sub.getString("entity_id"));
						map1.put("catalog_name", sub.getString("catalog_name"));
						map1.put("type", "1");
						result.add(map1);
					}
				}
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Only the iv_back id is handled; it closes the activity.
	 */
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

			default:
				break;
			}
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
