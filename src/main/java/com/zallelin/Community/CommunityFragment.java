/*
 * Shows a community post list under a header holding a banner, scrolling titles, shortcut entries
 * and three filter tabs, and loads the posts page by page from the server. initViews wires the
 * views and starts the first load, the title carousel and a login check. getData and the login
 * check send requests through HomeImplement with this fragment's handler, tagged with loadType or
 * TEL_CODE, and the handler switches on those same values to parse each reply. Values 0 and 1
 * replace or extend the static items list that backs the adapter, and page and sType decide which
 * slice and which kind of posts the next request asks for.
 */
package com.zallelin.Community;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.Home.HomeBitmapCache;
import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.Home.SearchActivity;
import com.zallelin.R;
import com.zallelin.util.AutoListView;
import com.zallelin.util.AutoTextView;
import com.zallelin.util.DialogUtil;
import com.zallelin.util.Logger;
import com.zallelin.util.SingleRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**这是一个主界面的内部Fragment展示类
 *
 */
public class CommunityFragment extends Fragment implements View.OnClickListener, AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {
	
	private static final String TAG="FirstFragment";
	
	// 加载
	private static final int LOADING = 100; 
	
	//请求或连接出错
	private static final int ERROR = 101; 
	
	//加载完成
	private static final int SUCC = 102;
	
	private static final int STUDYCODE = 103;
	
	//发帖或查看详情返回后刷新的请求码
	private static final int CHANGE=13;
	//轮播间隔时间
	private static final int sTime = 2000;
	//多终端登录校验的消息码
	private static final int TEL_CODE= 205;
	
	/**定义布局控件*/
	//跳转意图
	private Intent intent;
	//发帖与查询按钮
	private ImageView iv_release,iv_queryFunction;
	//限时当天
	private LinearLayout ll_limitedtoday;
	//业绩榜单
	private LinearLayout ll_achievementaanking;
	//攻关收录
	private LinearLayout ll_siegecollection;
	//明星讲师
	private LinearLayout ll_starlecturer;
	private ImageView iv_banner;
	private TextView tv_label1,tv_label2,tv_label3;
	private ImageView iv_picture1,iv_picture2,iv_picture3;
	private String tel_code;
	private String banner_url;
	//自定义ListView
	private AutoListView hdList;
	//适配器
	private CommunityMainAdapter adapter;
	//加载对话框
	Dialog loadingDialog;
	//自定义文字展示界面类
	private com.zallelin.util.AutoTextView autoTextView;
	//定制化的图片类
	private ImageLoader mImageLoader;
	//用户id
	private String userId;
	//帖子类型
	private String sType="all";
	private ProgressDialog dialog;
	//SharedPreferences
	private SharedPreferences sp;
	//数据结果集
	public static List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	//滚动标题数据
	List<Map<String, String>> results = null;
	//Http对象
	private HomeImplement homeImp;

	
	/**
	 * Runs on the main thread. The codes passed to homeImp.search (0, 1 and TEL_CODE) are expected
	 * to carry the reply string in msg.obj, while LOADING, ERROR and SUCC only drive the progress
	 * dialog.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case LOADING: //加载
				dialog = DialogUtil.queryProgrees(getActivity());
				break;
				
			case ERROR: //请求错误
				// A failed request leaves items untouched and only tells the list it got zero
				// results.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				hdList.setResultSize(0, Boolean.valueOf(false));
				break;
				
			case SUCC: //请求成功
				dialog.dismiss();
				break;
				
			case TEL_CODE: //多终端登录验证码
				// A null reply is ignored, so the other-terminal broadcast in telCode is never
				// sent without server data.
				if (msg.obj!=null) {
					String result = (String) msg.obj;
					telCode(result);
				}
				break;
				
			//刷新的头
			case 0:
				// A refresh parses the same reply twice: addItem takes the post rows from datas,
				// and addItems takes the carousel titles from goodDatas, replacing the results
				// list that the title Runnable reads.
				List<Map<String, String>> resultnews = addItem((String) msg.obj);
				results = addItems((String) msg.obj);
				//更新状态
				hdList.onRefreshComplete();
				//清空以前的数据
				items.clear();
				// resultnews is null only when msg.obj was null. A reply that fails to parse
				// yields an empty list, which takes this branch and leaves zero rows after the
				// clear above.
				if (resultnews != null) {
					items.addAll(resultnews);
					//一共多少条
					hdList.setResultSize(resultnews.size());
					//更新Adapter
					adapter.notifyDataSetChanged();
					// Jumps back to the top so the fresh first page is in view.
					hdList.setSelection(0);
				} else {
					hdList.setResultSize(0, Boolean.valueOf(false));
				}
				break;
			//刷新的尾巴
			case 1:
				// Keeps the current rows and appends the next page; with 10 rows per request, page
				// 2 adds rows 11 to 20 after the first ten.
				List<Map<String, String>> resultnews1 = addItem((String) msg.obj);
				hdList.onLoadComplete();
				if (resultnews1 != null) {
					items.addAll(resultnews1);
					hdList.setResultSize(resultnews1.size(), Boolean.valueOf(true));
					adapter.notifyDataSetChanged();
				} else {
					hdList.setResultSize(0, Boolean.valueOf(false));
				}
				break;
			default:
				break;
			}
		}
	};

	private JSONObject object;

	
	///////////////////////////////////数据加载startView//////////////////////////////////////
	// 自动数据加载
	private void initData() {
		loadData(0); // 首次自动加载
	}

	// 初始化视图
	private void initViews(View view) {
		// The user id comes from the login preferences. An empty string means no saved user, which
		// onClick checks before allowing a new post.
		sp = getActivity().getSharedPreferences("login", getActivity().MODE_PRIVATE);
		
		userId = sp.getString("user_id", "");

		//获得等轮播资源
		banner_url = getResources().getString(R.string.banner);
		//显示发帖界面
		iv_release = (ImageView)view.findViewById(R.id.iv_release);
		iv_release.setOnClickListener(this);		
		//全面查询操作
		iv_queryFunction = (ImageView)view.findViewById(R.id.iv_queryFunction);
		iv_queryFunction.setOnClickListener(this);
		//HomeImplement对象
		homeImp = new HomeImplement();
		// 注意使用的是自定义的ListView
		hdList = (AutoListView)view.findViewById(R.id.listView);
		//头部布局
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.community_viewitem_fragment, null);
		// The header inflated here sits above the post rows, which is why MyOnItemClickListener
		// offsets positions when mapping them to items.
		autoTextView = (AutoTextView)headerView.findViewById(R.id.autoTextView);
		//点击事件
		autoTextView.setOnClickListener(this);
		ll_limitedtoday = (LinearLayout)headerView.findViewById(R.id.ll_limitedtoday);
		ll_achievementaanking = (LinearLayout)headerView.findViewById(R.id.ll_achievementaanking);
		ll_siegecollection = (LinearLayout)headerView.findViewById(R.id.ll_siegecollection);
		ll_starlecturer = (LinearLayout)headerView.findViewById(R.id.ll_starlecturer);
		
		iv_banner = (ImageView)headerView.findViewById(R.id.iv_banner);
		
		ll_allLaAbel1 = (LinearLayout)headerView.findViewById(R.id.ll_allLaAbel1);
		ll_allLaAbel2 = (LinearLayout)headerView.findViewById(R.id.ll_allLaAbel2);
		ll_allLaAbel3 = (LinearLayout)headerView.findViewById(R.id.ll_allLaAbel3);
		//标签文字与指示图片
		tv_label1 = (TextView)headerView.findViewById(R.id.tv_label1);
		tv_label2 = (TextView)headerView.findViewById(R.id.tv_label2);
		tv_label3 = (TextView)headerView.findViewById(R.id.tv_label3);
		iv_picture1 = (ImageView)headerView.findViewById(R.id.iv_picture1);
		iv_picture2 = (ImageView)headerView.findViewById(R.id.iv_picture2);
		iv_picture3 = (ImageView)headerView.findViewById(R.id.iv_picture3);

		ll_allLaAbel1.setOnClickListener(this);
		ll_allLaAbel2.setOnClickListener(this);
		ll_allLaAbel3.setOnClickListener(this);
		
		ll_limitedtoday.setOnClickListener(this);
		ll_achievementaanking.setOnClickListener(this);
		ll_siegecollection.setOnClickListener(this);
		ll_starlecturer.setOnClickListener(this);
		hdList.addHeaderView(headerView);
		
		// 设置监听器
		hdList.setOnRefreshListener(this);
		hdList.setOnLoadListener(this);
		// The adapter is built over items. The handler only mutates that list and then calls
		// notifyDataSetChanged.
		adapter = new CommunityMainAdapter(getActivity(), items);

		hdList.setAdapter(adapter);

		hdList.setOnItemClickListener(new MyOnItemClickListener()); // 设置项点击监听

		// 初始加载数据
		initData();
		
		// Starts the carousel at once. Until the first refresh fills results, each run throws
		// inside the Runnable, and the exception is caught there after the Runnable has already
		// rescheduled itself.
		handler.postDelayed(runnable, 0);//启动轮播
		
		//加载轮播资源
		initVipImages(banner_url);
		
		// telCode compares the server's current code for this user against this value from the
		// login preferences.
		tel_code = sp.getString("tel_code", "");
		
		homeImp = new HomeImplement();
		String url = HomeUrlPath.GETMOBILEIMEI; // HTTP地址
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		// The reply comes back to the handler under TEL_CODE and is checked by telCode.
		homeImp.search(getActivity(), handler, url, map, TEL_CODE);
		
	}
	
	// 处理刷新数据及加载更多数据
	// loadtype 0为刷新数据,1为加载更多
	private void loadData(final int loadType) {
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handler.obtainMessage().what = loadType;
		// A refresh resets to page 1 and load-more advances one page, so pages are requested 1, 2,
		// 3 as the user scrolls. Any other loadType keeps the current page.
		if (loadType == 0) {
			// 刷新到第一页
			this.page = 1;
		} else if (1 == loadType) {
			this.page++;
		}
		getData(loadType);
	}
	
	//验证码逻辑
	private void telCode(String result){
		// Acts only when the server returns a non-empty code that differs from the stored
		// tel_code; an equal or empty code does nothing. The broadcast with action
		// com.telcodeFragment is left to whatever receiver is registered, and the early return
		// skips both the broadcast and the toast once the fragment is detached.
		try {
			Logger.e(TAG, "===========object============"+result);
			//获取属性
			String object3 =(String) new JSONObject(result).get("code");
			if (!object3.equals(tel_code)&&!object3.equals("")) {
				Intent intent = new Intent();// 创建Intent对象      
				intent.setAction("com.telcodeFragment");// 设置Intent要执行动作  
				if (getActivity() == null) {
					return;
				}
				getActivity().sendBroadcast(intent);// 发送广播  
				Toast.makeText(getActivity(), "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 解析JSON格式的数据
	public List<Map<String, String>> addItem(String result) {
		List<Map<String, String>> results = null;
		if (result==null) {
			return results=null;
		} else {
			results = new ArrayList<Map<String, String>>();
			try {
				JSONObject object = new JSONObject(result);
				JSONArray object1 =(JSONArray) object.get("goodDatas");
				
				JSONArray object2 =(JSONArray) object.get("datas");
 				
				if (object2!=null && object2.length()>0) {
					for (int i = 0; i < object2.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject jsonObject = (JSONObject)object2.get(i);
						map.put("entity_id", jsonObject.getString("entity_id"));
						map.put("header", jsonObject.getString("header"));
						map.put("username", jsonObject.getString("username"));
						map.put("vip_level", jsonObject.getString("vip_level"));
						map.put("vip_icon", jsonObject.getString("vip_icon"));
						map.put("title", jsonObject.getString("title"));
						map.put("dateline", jsonObject.getString("dateline"));
						map.put("reward", jsonObject.getString("reward"));
						map.put("forum", jsonObject.getString("forum"));
						map.put("view_num", jsonObject.getString("view_num"));
						map.put("reply_num", jsonObject.getString("reply_num"));
						results.add(map);
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				Logger.e(TAG, "json数据转换错误");
			}
		} 
		return results;
	}
	
	// 解析JSON格式的数据
	public List<Map<String, String>> addItems(String result) {
		List<Map<String, String>> results = null;
		if (result==null) {
			return results=null;
		} else {
			results = new ArrayList<Map<String, String>>();
			try {
				JSONObject object = new JSONObject(result);
			
				JSONArray object1 =(JSONArray) object.get("goodDatas");
				
				JSONArray object2 =(JSONArray) object.get("datas");
 				
				if (object1!=null && object1.length()>0) {
					for (int i = 0; i < object1.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject jsonObject = (JSONObject)object1.get(i);
						map.put("entity_id", jsonObject.getString("entity_id"));
						map.put("title", jsonObject.getString("title"));
						results.add(map);
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				Logger.e(TAG, "json数据转换错误");
			}
		} 
		return results;
	}
	
	/**
	 * Returns true only when an active network exists and reports connected; otherwise it shows a
	 * toast and returns false.
	 */
	boolean checkNet() {
		boolean netstate = false;
		ConnectivityManager connManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			netstate = true;
		} else {
			Toast.makeText(getActivity(), "请检查网络是否连接", Toast.LENGTH_SHORT).show();
		}
		return netstate;
	}

	// 当前页码
	private int page = 1;

	// 从网络上获取数据
	public void getData(final int loadType) {
		// Requests ten posts of the current sType at the current page, passing loadType as the
		// reply's message code so the handler knows whether to replace or append. After two
		// load-more calls the request is type=all, page=3, rows=10.
		String url = HomeUrlPath.COMMUNITY; // HTTP地址
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", sType);
		map.put("page", page+"");
		map.put("rows", "10");
		homeImp.search(getActivity(), handler, url, map, loadType);
	}
	
	//轮播资源
	public void initVipImages(String vip_url){
		// Volley sets no placeholder or error image for a resource id of 0, so the banner stays as
		// it was until the image arrives.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_banner, 0, 0);
		mImageLoader.get(vip_url, listener);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either a released post or a detail screen returning RESULT_OK under CHANGE reloads page
		// 1.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == CHANGE) {
				onRefresh();
			}
		}
	}


	
	/**定义界面的多个控件服务类**/
	///////////////////////////////////多个按键点击startView//////////////////////////////////////
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Position 1 is the header added in initViews and is ignored. The code maps the other
		 * positions to items with an offset of two, so position 2 opens items[0].
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 头部布局不进入详情
			if (position == 1) {
				return;
			}
				
			Map<String, String> map = (Map<String, String>) parent.getAdapter().getItem(position);
			String entity_id = map.get("entity_id");
			//查看帖子详情
			intent = new Intent(getActivity(), PostDetailActivity.class);
			intent.putExtra("entity_id", entity_id);
			startActivityForResult(intent, CHANGE);
			
			// 浏览数加一
			items.get(position-2).put("view_num", (Integer.parseInt(map.get("view_num"))+1)+"");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_release:
			// Re-reads the user id because the login state may have changed since initViews ran.
			sp = getActivity().getSharedPreferences("login", getActivity().MODE_PRIVATE);
			userId = sp.getString("user_id", "");
			//表示发布帖子
			if(!"".equals(userId))
			{
				intent = new Intent(getActivity(), ReleaseActivity.class);
				startActivityForResult(intent, CHANGE);
			}else{
				Toast.makeText(getActivity(), "登录后才能发布帖子", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_queryFunction:
			//表示查询界面
			intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		// Each run shows results[count % size] and then increments count, so the title on screen
		// sits at count - 1. With count 4 and three titles this opens index 3 % 3 = 0, the title
		// shown on the fourth run.
		case R.id.autoTextView:
			//表示点击自定义TextView，count已指向下一条，故取前一条
			if (results == null || results.isEmpty()) {
				break;
			}
			int id = count;
			if(count == 0){
				id = 0;
			}else{
				id = count - 1;
			}
			intent = new Intent(getActivity(), PostDetailActivity.class);
			intent.putExtra("entity_id", results.get(id % results.size()).get("entity_id"));
			startActivity(intent);
			break;
		// Each shortcut opens TwoLevelActivity with its own fixed id string as the extra.
		case R.id.ll_limitedtoday:
			//今日限时
			intent = new Intent(getActivity(), TwoLevelActivity.class);
			intent.putExtra("id", "12");
			startActivity(intent);
			break;
		case R.id.ll_achievementaanking:
			//业绩排行榜界面
			intent = new Intent(getActivity(), TwoLevelActivity.class);
			intent.putExtra("id", "16");
			startActivity(intent);
			break;
		case R.id.ll_siegecollection:
			//攻关收录界面
			intent = new Intent(getActivity(), TwoLevelActivity.class);
			intent.putExtra("id", "17");
			startActivity(intent);
			break;
		case R.id.ll_starlecturer:
			//明星讲师界面
			intent = new Intent(getActivity(), TwoLevelActivity.class);
			intent.putExtra("id", "48");
			startActivity(intent);
			break;
		// All three tabs follow one pattern. Each highlights its label in rgb(7,166,230), shows
		// only its own indicator, sets sType to all, hot or digest and refreshes from page 1,
		// which replaces the list.
		case R.id.ll_allLaAbel1:
			tv_label1.setTextColor(Color.rgb(7,166,230));
			tv_label2.setTextColor(Color.BLACK);
			tv_label3.setTextColor(Color.BLACK);
			iv_picture1.setVisibility(View.VISIBLE);
			iv_picture2.setVisibility(View.INVISIBLE);
			iv_picture3.setVisibility(View.INVISIBLE);
			sType="all";
			onRefresh();
			break;
		case R.id.ll_allLaAbel2:
			tv_label1.setTextColor(Color.BLACK);
			tv_label2.setTextColor(Color.rgb(7,166,230));
			tv_label3.setTextColor(Color.BLACK);
			iv_picture1.setVisibility(View.INVISIBLE);
			iv_picture2.setVisibility(View.VISIBLE);
			iv_picture3.setVisibility(View.INVISIBLE);
			sType="hot";
			onRefresh();
			break;
		case R.id.ll_allLaAbel3:
			tv_label1.setTextColor(Color.BLACK);
			tv_label2.setTextColor(Color.BLACK);
			tv_label3.setTextColor(Color.rgb(7,166,230));
			iv_picture1.setVisibility(View.INVISIBLE);
			iv_picture2.setVisibility(View.INVISIBLE);
			iv_picture3.setVisibility(View.VISIBLE);
			sType="digest";
			onRefresh();
			break;
		default:
			break;
		}
	}
	
	

	/**
	 * Counts the titles the carousel has shown so far. It only grows, and readers take it modulo
	 * results.size().
	 */
	private int count =0;
	private LinearLayout ll_allLaAbel1;
	private LinearLayout ll_allLaAbel2;
	private LinearLayout ll_allLaAbel3;
	//实现Runnable接口
	Runnable runnable = new Runnable() {
		// 轮播显示下一条标题
		public void run()   {
	        // Reschedules itself first, every sTime (2000 ms), so a failing step is caught below
	        // without stopping the loop. That includes null results, or empty results, where the
	        // modulo by zero throws. With three titles the indices shown run 0, 1, 2, 0, and so
	        // on.
	        try {  
	        	handler.postDelayed(this, sTime);
	        	autoTextView.next();
	        	autoTextView.setText(results.get(count%results.size()).get("title"));
	        	count++;
	        } catch (Exception ex) {  
	            ex.printStackTrace();  
	        }  
	    }  
    };

	/**
	 * Shared queue from SingleRequestQueue that backs the image loader.
	 */
	private RequestQueue mQueue;

    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.community_view_fragment, container, false);
		mQueue = SingleRequestQueue.getRequestQueue(getActivity());
		// The loader must exist before initViews, which loads the banner through it.
		mImageLoader = new ImageLoader(mQueue, new HomeBitmapCache());
		
		initViews(view);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Removes the pending carousel Runnable so it stops updating header views after the view
		// is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroyView();
	}
	
	@Override
	public void onLoad() {
		// Called by AutoListView to load more posts; it asks for the next page.
		loadData(1);
	}

	//下拉刷新
	@Override
	public void onRefresh() {
		// Pull-to-refresh, the tab changes and the activity results all land here, reloading page
		// 1.
		loadData(0);
		
	}
}
