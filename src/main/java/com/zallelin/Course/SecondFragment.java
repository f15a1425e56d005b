/*
 * Shows a paged, filterable course list inside a fragment. A tab bar (ExpandTabView) holds four
 * filter panels, and their listeners set the static filter fields category, type, order and level.
 * When the selected text differs from the tab's current title, the list reloads from page 1.
 * Pull-to-refresh (what 0) and load-more (what 1) go through loadData and getData, which build a
 * path-style URL and pass it to CourseImplement together with the handler. The handler parses the
 * JSON "result" array into maps held in items, a list shared by reference with whichever adapter
 * is active, and a tap on a row or a horizontal cell opens a course screen.
 */
package com.zallelin.Course;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.Home.SearchActivity;
import com.zallelin.R;
import com.zallelin.VideoMedia.VideoMediaPlayPage;
import com.zallelin.util.AutoListView;
import com.zallelin.util.CallBacks;
import com.zallelin.util.DialogUtil;
import com.zallelin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The filter fields, listType and x are static, so a chosen filter, the view mode and the last
 * touch position carry over to any later instance of this fragment in the same process.
 */
public class SecondFragment extends Fragment implements View.OnClickListener,AutoListView.OnRefreshListener ,AutoListView.OnLoadListener,CourseCommonHorizontalAdapter.Callback{
	private AutoListView hdList;// 自定义列表
	private ImageView iv_queryFunction;// 查询
	private ImageView iv_switch;// 切换
	/**
	 * Backing list for both adapters. A refresh (case 0) empties and refills it, a load-more (case
	 * 1) appends to it, and the active adapter is then notified.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	List<Map<String, String>> result = new ArrayList<Map<String, String>>();
	List<Map<String, String>> resultData = new ArrayList<Map<String, String>>();
	/**
	 * Message codes for the handler's progress-dialog cases; codes 0 and 1 are used for refresh
	 * and load-more results.
	 */
	private static final int LOADING = 100;
	private static final int ERROR = 101;
	private static final int SUCC = 102;

	/**
	 * One-based page number sent in the URL. loadData resets it to 1 for what 0 and increments it
	 * for what 1 before each request.
	 */
	private int page = 1;
	/* 自定义顶部导航条 */
	private ExpandTabView expandTabView;
	/* 导航条对应的全部课程类型 */
	private ViewAllCategories vAllCategories;
	private ViewAllDevelopment viewAllDevelopment;
	/* 导航条对应的类型查询界面 */
	private ViewCurriculumCategories vCurriculumCategories;
	/* 导航条对应的最新课程查询界面 */
	private ViewLatestCategories vLatestCategories;
	/* 导航条对应的难易课程查询界面 */
	private ViewDifficultyCategories vDifficultyCategories;
	private ViewFrontDevelopment viewFrontDevelopment;
	private ViewBackDevelopment viewBackDevelopment  ;
	private ViewMobileDevelopment viewMobileDevelopment      ;
	private ViewDbDevelopment  viewDbDevelopment         ;
	private ViewMiddle viewMiddle;
	private ViewMiddle1 viewMiddle1;

	/**
	 * The order of this list sets each panel's tab position, and its indexes must match the title
	 * list built in initVaule.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();

	private static final String tAllCategories = "语言分类";
	private static final String tCurriculumCategories = "类型";
	private static final String tLatestCategories = "热门";
	private static final String tDifficultyCategories = "难易";
	private static final String TitleContent = "课程分类";

	/**
	 * These values become path segments in getData; the defaults request all categories, all
	 * types, hot order and all levels.
	 */
	private static String type = "all";
	private static String category = "all";
	private static String order = "hot";
	private static String level = "all";
	/**
	 * Either "vertical" or "horizontal"; iv_switch toggles it and picks the adapter.
	 */
	private static String listType = "vertical";// horizontal
	private CallBacks mCallBacks;
	private String url;
	private String baseUrl;
	private CourseImplement courseImplement;
	private CourseCommonAdapter courseCommonAdapter;
	private static final String TAG = "SecondFragment";
	private FragmentManager fragmentManager; // 碎片管理
	private FragmentTransaction transaction; // 碎片事务
	private ProgressDialog dialog;
	private CourseCommonHorizontalAdapter courseCommonHorizontalAdapter;
	/**
	 * Last touch X in the list, written by TouchListenerImpl before the click arrives; the
	 * horizontal item click reads it to pick the left or right cell.
	 */
	private static float x;
	private TextView tv_item_top;
	private ImageView iv_top_sao;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: initView creates the panels, initVaule registers them and attaches
		// listeners, and getInitData sets the adapter and starts the first load.
		View view = inflater.inflate(R.layout.course_view_fragment, container, false);
		initView(view);
		initVaule();
		getInitData(listType);
		return view;

	}
	
	/**
	 * Compares by identity (==) and returns -1 for any view that is not a tab root, such as the
	 * language sub-panels.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 实例化宿主
		if (activity instanceof CallBacks) {
			mCallBacks = (CallBacks) activity;
		} else {
			throw new IllegalStateException("ListFragment所在的Activity实现CallBacks接口!");
		}
	}

	private void initData() {
		// Always reloads as a refresh, starting again at page 1.
		loadData(0);
	}

	private void initListener() {
		hdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter,
					View view, int position, long ids) {
				String entityId="";
				String course_type ="";
				if("vertical".equals(listType)){
					// In vertical mode the adapter item is the row's data map itself.
					Map<String,String> map = (Map<String, String>) hdList
							.getAdapter().getItem(position);
					entityId = map.get("entity_id");
					course_type = map.get("course_type");
				}else if("horizontal".equals(listType)){
					// In horizontal mode each row holds two courses. The touch X, compared with
					// half the screen width, picks the cell, and the cell's tag holds the
					// entity_id. Example: width 1080 and x 700 gives 700 > 540, so the right cell
					// is used, and only if it is visible.
					WindowManager wm = SecondFragment.this.getActivity().getWindowManager();
					int width = wm.getDefaultDisplay().getWidth();
					if(x>width/2){
						LinearLayout viewById = (LinearLayout) view.findViewById(R.id.ll_right);
						if(viewById.getVisibility()==View.VISIBLE){
							 entityId = viewById.getTag().toString();
						}
					}else{
						LinearLayout viewById = (LinearLayout) view.findViewById(R.id.ll_left);
						entityId = viewById.getTag().toString();
					}
					if(0<items.size()){
						Map<String,String> map = items.get(0);
						String string = map.get("entity_id");
					}
				}
				
				if(!"".equals(entityId)){
					Intent intent=null;
					if ("1".equals(course_type)) {
						intent = new Intent(getActivity(), CourseSystemActivity.class);
					} else if ("2".equals(course_type)) {
						intent = new Intent(getActivity(), VideoMediaPlayPage.class);
					}
					// 课程类型未知时不跳转
					if (intent != null) {
						intent.putExtra("entity_id", entityId);
						intent.putExtra("course_type", course_type);
						startActivity(intent);
					}
				}
			}
		});

		// showText is the panel's option code and id is the text shown as the tab title. Codes
		// other than those listed keep the previous value.
		vLatestCategories.setOnSelectListener(new ViewLatestCategories.OnSelectListener() {
			@Override
			public void getValue(String showText, String id) {
				Logger.e(TAG, "=============热门===========" + id);
				if ("1".equals(showText)) {
					order = "hot";
				} else if ("2".equals(showText)) {
					order = "recommend";
				}
				onRefresh(vLatestCategories, id);
			}
		});

		vCurriculumCategories.setOnSelectListener(new ViewCurriculumCategories.OnSelectListener() {
			@Override
			public void getValue(String showText, String id) {
				Logger.e(TAG, "=============类型===========" + id);

				// Code "1" means all types, "2" sends type 1 and "3" sends type 2.
				if ("1".equals(showText)) {
					type = "all";
				} else if ("2".equals(showText)) {
					type = "1";
				} else if ("3".equals(showText)) {
					type = "2";
				}
				onRefresh(vCurriculumCategories, id);
			}
		});

		vDifficultyCategories.setOnSelectListener(new ViewDifficultyCategories.OnSelectListener() {
			@Override
			public void getValue(String showText, String id) {
				Logger.e(TAG, "=============难易===========" + id);
				// Levels are shifted by one: code "1" sends level "0", up to code "3" sending "2".
				if ("1".equals(showText)) {
					level = "0";
				} else if ("2".equals(showText)) {
					level = "1";
				} else if ("3".equals(showText)) {
					level = "2";
				}
				onRefresh(vDifficultyCategories, id);
			}
		});
		
		// The language panels pass the language name. getDataByCategoryId turns it into the
		// numeric category first, and because these panels are not in mViewArray, onRefresh falls
		// back to tab position 0.
		viewAllDevelopment.setOnSelectListener(new ViewAllDevelopment.OnSelectListener() {
			@Override
			public void getValue(String id) {
				Logger.e(TAG, "=============全部语言===========" + id);
				getDataByCategoryId(id) ;
				onRefresh(viewAllDevelopment, id);
			}
		});
		
		viewFrontDevelopment.setOnSelectListener(new ViewFrontDevelopment.OnSelectListener() {
			@Override
			public void getValue(String id) {
				Logger.e(TAG, "=============前端语言===========" + id);
				getDataByCategoryId(id) ;
				onRefresh(viewFrontDevelopment, id);
			}
		});
		
		viewBackDevelopment.setOnSelectListener(new ViewBackDevelopment.OnSelectListener() {
			@Override
			public void getValue(String id) {
				Logger.e(TAG, "=============后端开发===========" + id);
				getDataByCategoryId(id) ;
				onRefresh(viewBackDevelopment, id);
			}
		});
		viewMobileDevelopment.setOnSelectListener(new ViewMobileDevelopment.OnSelectListener() {
			
			
			@Override
			public void getValue(String id) {
				Logger.e(TAG, "=============手机开发===========" + id);
				getDataByCategoryId(id) ;
				onRefresh(viewMobileDevelopment, id);
			}
		});
		viewDbDevelopment.setOnSelectListener(new ViewDbDevelopment.OnSelectListener() {
			
			
			@Override
			public void getValue(String id) {
				Logger.e(TAG, "=============数据库开发===========" + id);
				getDataByCategoryId(id) ;
				onRefresh(viewDbDevelopment, id);
			}
		});
	}

	/**
	 * The four titles are added in the same order as the panels, because setValue pairs them by
	 * index.
	 */
	private void initVaule() {
		mViewArray.add(vAllCategories);
		mViewArray.add(vCurriculumCategories);
		mViewArray.add(vLatestCategories);
		mViewArray.add(vDifficultyCategories);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(tAllCategories);
		mTextArray.add(tCurriculumCategories);
		mTextArray.add(tLatestCategories);
		mTextArray.add(tDifficultyCategories);
		expandTabView.setValue(mTextArray, mViewArray);
		initListener();
	}

	/**
	 * Builds the widgets and panel objects; the language sub-panels must exist before
	 * vAllCategories, which receives them as arguments.
	 */
	private void initView(View view) {
		iv_top_sao  = (ImageView) view.findViewById(R.id.iv_top_sao);
		iv_top_sao.setVisibility(View.GONE);
		tv_item_top = (TextView) view.findViewById(R.id.tv_item_top);
		tv_item_top.setText("课程分类");
		fragmentManager = getFragmentManager();
		transaction = fragmentManager.beginTransaction();
		iv_queryFunction = (ImageView) view.findViewById(R.id.iv_queryFunction);
		iv_switch = (ImageView) view.findViewById(R.id.iv_switch);
		iv_queryFunction.setOnClickListener(this);
		iv_switch.setOnClickListener(this);
		hdList = (AutoListView) view.findViewById(R.id.listView);
		TouchListenerImpl tl = new  TouchListenerImpl();
		hdList.setOnTouchListener(tl);
		StringBuffer buffer = new StringBuffer(CourseUrlPath.Url_Course_Category);
		buffer.append("/page/").append(1).append("/rows/")
				.append(1000);
		buffer.toString();
		expandTabView = (ExpandTabView) view.findViewById(R.id.expandtab_view);
		vCurriculumCategories = new ViewCurriculumCategories(getActivity());
		vLatestCategories = new ViewLatestCategories(getActivity());
		vDifficultyCategories = new ViewDifficultyCategories(getActivity());
		
		viewAllDevelopment = new ViewAllDevelopment(getActivity());
		viewFrontDevelopment = new ViewFrontDevelopment(getActivity());
		viewBackDevelopment = new ViewBackDevelopment(getActivity());
		viewMobileDevelopment = new ViewMobileDevelopment(getActivity());
		viewDbDevelopment  = new ViewDbDevelopment(getActivity());
		
		vAllCategories = new ViewAllCategories(getActivity(),viewAllDevelopment,viewBackDevelopment,viewMobileDevelopment,viewDbDevelopment,viewFrontDevelopment);
	}

	/**
	 * Pauses the calling thread for 700 ms, then sets the page. Example: after a refresh the page
	 * is 1, and two load-mores then request page 3.
	 */
	private void loadData(final int what) {
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handler.obtainMessage().what = what;
		if (0 == what) {
			page = 1;
		} else if (1 == what) {
			page++;
		}
		getData(what);
	}

	/**
	 * Closes the open panel and finds the tab the panel belongs to. Only when the selected text
	 * differs from that tab's title does it rename the tab and reload from page 1; picking the
	 * current title again does not reload.
	 */
	private void onRefresh(View view, String id) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position == -1) {
			position = 0;
		}
		if (position >= 0
				&& !expandTabView.getTitle(position).equals(id)) {
			expandTabView.setTitle(id, position);
			initData();
		}
	}

	/**
	 * Type "1" rows get course_name and main_teacher, type "2" rows get title and sztype, and
	 * every row gets the shared fields. getString throws on a missing key, which aborts the whole
	 * array; the handler catches this.
	 */
	public List<Map<String, String>> addItem(JSONArray array) throws Exception {
		List<Map<String, String>> adlist = new ArrayList<Map<String, String>>();
		JSONObject jsonObj;
		for (int i = 0; i < array.length(); i++) {
			jsonObj = (JSONObject) array.get(i);
			Map<String, String> map = new HashMap<String, String>();
			String course_type = jsonObj.getString("course_type");
			if(course_type.equals("1")){
				map.put("course_name", jsonObj.getString("course_name"));
				map.put("main_teacher",
						jsonObj.getString("main_teacher"));
			}else if(course_type.equals("2")){
				map.put("title",
						jsonObj.getString("title"));
				map.put("sztype",
						jsonObj.getString("sztype"));
			}
			map.put("course_type", jsonObj.getString("course_type"));//课程类型
			map.put("entity_id", jsonObj.getString("entity_id"));
			map.put("study_num",jsonObj.getString("study_num"));//学习人数
			map.put("description",
					jsonObj.getString("description"));
			map.put("cover",
					jsonObj.getString("cover"));
			
			map.put("class_hour", jsonObj.getString("class_hour"));
			map.put("cate_name", jsonObj.getString("cate_name"));
			adlist.add(map);
		}
		return adlist;
	}

	// 处理请求回来的数据
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty response text gives an empty list, while a parse failure leaves result
			// null; the cases below treat the two differently.
			List<Map<String, String>> result = null;
			String mess = ((String) msg.obj);

			if("".equals(mess)){
				result=new ArrayList<Map<String,String>>();
			}else{
				// 转换成json数据
				try {
					JSONObject json = new JSONObject(mess);
					// A missing "result" key makes get throw, so the catch below leaves result
					// null.
					JSONArray arry = (JSONArray) json.get("result");
					
					if (arry != null && arry.length() > 0) {
						result = addItem(arry);
					}else{
						result=new ArrayList<Map<String,String>>();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "json数据转换错误");
				}
			}
			switch (msg.what) {
			// Refresh result: items is always cleared first. With data it is refilled and the list
			// jumps back to the top. With a null result the list stays empty and setResultSize(0,
			// false) is called.
			case 0:
				hdList.onRefreshComplete();
				items.clear();
				if (result != null) {
					items.addAll(result);
					hdList.setResultSize(result.size());
					
					if(listType.equals("horizontal")){
						courseCommonHorizontalAdapter.notifyDataSetChanged();
					}else if(listType.equals("vertical")){
						courseCommonAdapter.notifyDataSetChanged();
					}
					hdList.setSelection(0);
				}else{
					if(listType.equals("horizontal")){
						courseCommonHorizontalAdapter.notifyDataSetChanged();
					}else if(listType.equals("vertical")){
						courseCommonAdapter.notifyDataSetChanged();
					}
					hdList.setResultSize(0, false);
				}
				break;
			// Load-more result: rows are appended to the existing items; a null result keeps the
			// current rows and reports no new results.
			case 1:
				hdList.onLoadComplete();
				if (result != null) {
					items.addAll(result);
					hdList.setResultSize(result.size(), true);
					if(listType.equals("horizontal")){
						courseCommonHorizontalAdapter.notifyDataSetChanged();
					}else if(listType.equals("vertical")){
						courseCommonAdapter.notifyDataSetChanged();
					}
				}else{
					hdList.setResultSize(0, false);
				}
				break;
			// Creates the progress dialog. ERROR and SUCC dismiss it, so they assume a LOADING
			// message arrived before them.
			case LOADING:
				dialog = DialogUtil.queryProgrees(getActivity());
				break;
			case ERROR:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				hdList.setResultSize(0,false);
				break;
			case SUCC:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Always requests 10 rows per page. Example with the defaults: the base path plus
	 * "/category/all/type/all/order/hot/level/all/page/1/rows/10". what goes along with the
	 * handler so cases 0 and 1 can tell replace from append.
	 */
	public void getData(int what) {
		baseUrl = new StringBuilder().append(CourseUrlPath.Url_Course_LIST_BY_CONDITION)
				.append("/category/").append(category).append("/type/").append(type)
				.append("/order/").append(order).append("/level/").append(level).toString();
		url = new StringBuilder().append(baseUrl).append("/page/").append(page)
				.append("/rows/").append(10).toString();
		courseImplement = new CourseImplement();
		courseImplement.getAllCourse(getActivity(), handler, url,what);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallBacks = null;
	}

	/**
	 * Called from the horizontal adapter's cells; the view's tag is the item's entity_id.
	 */
	@Override
	public void click(View v) {
		// Scans items for the tag's entity_id, and the last match wins. Any course_type other than
		// "1", including an empty one when nothing matches, opens VideoMediaPlayPage.
		String tag = (String) v.getTag();
		String course_type = "";
		for (Map<String, String> map : items) {
			if (tag.equals(map.get("entity_id"))) {
				course_type = map.get("course_type");
			}
		}
		Class clazz = "1".equals(course_type) ? CourseSystemActivity.class : VideoMediaPlayPage.class;
		Intent intent = new Intent(getActivity(),clazz );
		intent.putExtra("entity_id", tag);
		intent.putExtra("course_type", course_type);
		getActivity().startActivity(intent);
	}

	/**
	 * Each call builds a fresh adapter over the same items list and reloads from page 1, so
	 * switching view mode refetches the first page. Values other than the two modes leave the
	 * current adapter in place.
	 */
	public void getInitData(String lt) {
		if("horizontal".equals(lt)){
			courseCommonHorizontalAdapter = new CourseCommonHorizontalAdapter(getActivity(), items,hdList,this);
			hdList.setAdapter(courseCommonHorizontalAdapter);
		}else if("vertical".equals(lt)){
			courseCommonAdapter = new CourseCommonAdapter(getActivity(), items,hdList);
			hdList.setAdapter(courseCommonAdapter);
		}
		hdList.setOnRefreshListener(this);
		hdList.setOnLoadListener(this);
		initData();
	}

	/**
	 * Maps a language name to a category number; any name not listed leaves 0. Example: "Android"
	 * sets category to "11".
	 */
	public void getDataByCategoryId(String id){
		int categoryId = 0;
		if("JavaScript".equals(id)){
			categoryId = 9;
		}else if("C语言".equals(id)){
			categoryId = 12;
		}else if("Java".equals(id)){
			categoryId = 1;
		}else if("C++".equals(id)){
			categoryId = 3;
		}else if("C#".equals(id)){
			categoryId = 4;
		}else if("Android".equals(id)){
			categoryId = 11;
		}else if("Oracle".equals(id)){
			categoryId = 10;
		}else if("MySql".equals(id)){
			categoryId = 0;
		}else if("PHP".equals(id)){
			categoryId = 38;
		}else if("JavaWeb".equals(id)){
			categoryId = 43;
		}else if("JSP".equals(id)){
			categoryId = 44;
		}else if("ASP.NET".equals(id)){
			categoryId = 39;
		}
		category = new StringBuilder().append(categoryId).toString();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_queryFunction:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_switch:
			// Flips between the two modes and rebuilds the adapter for the new one.
			if(listType.equals("horizontal")){
				listType = "vertical";
			}else if(listType.equals("vertical")){
				listType = "horizontal";
			}
			getInitData(listType);
			break;
		}
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoad() {
		loadData(1);
	}

	@Override
	public void onDestroy() {
		// Drops pending handler messages so no result touches the views after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private class TouchListenerImpl implements View.OnTouchListener {   @Override 
		public boolean onTouch(View v, MotionEvent event) {  
			// Returning false only records the X position and leaves scrolling and item clicks to
			// the list.
			x = event.getX();
			return false; 
		}
	}

}
