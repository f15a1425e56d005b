/*
 * Shows the signed-in user's own posts, or their replies, in a pull-to-refresh, load-more list.
 * onCreate builds two image loaders, then initViews reads the user id and device code from the
 * "login" preferences. initViews then wires the tabs and the list, sends a device-code check and
 * starts the first refresh. Refresh and load-more both go through loadData, which sets the page,
 * and getData, which picks the posts or replies URL from sId. getData hands the request to
 * HomeImplement with the handler and a message code. The handler's case for that code parses the
 * reply in msg.obj with addItem and replaces or extends the static items list that the adapter
 * displays.
 */
package com.zallelin.Community;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.zallelin.Home.HomeBitmapCache;
import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;
import com.zallelin.util.AutoListView;
import com.zallelin.util.AutoTextView;
import com.zallelin.util.DialogUtil;
import com.zallelin.util.Logger;
import com.zallelin.util.TwoLevelPopupWindow;
import com.zallelin.util.SingleRequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommunityActivity extends Activity implements View.OnClickListener ,AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	
	private static final String TAG = "MyCommunityActivity";
	/**
	 * LOADING, ERROR and SUCC drive the progress dialog in handler. TEL_CODE tags the device-code
	 * reply, and CHANGE is the request code for the screens that can change the list.
	 */
	private static final int LOADING = 100;
	private static final int ERROR = 101;
	private static final int SUCC = 102;
	private static final int sTime = 2000;
	private static final int STUDYCODE = 103;
	private static final int TEL_CODE =205;
	private static final int CHANGE =13; 

	//顶部背景
	private ImageView iv_back;
	private TextView tv_backname;
	private ImageView iv_release;
	
	//头部标题
	private ImageView iv_head;
	@SuppressWarnings("unused")
	private ImageView iv_vip_level;
	private TextView tv_username;
	private TextView tv_favtimes;
	private TextView tv_today_post_num;
	@SuppressWarnings("unused")
	private TextView tv_today_rank;
	
	//标签
	private LinearLayout ll_allLaAbel1,ll_allLaAbel2;
	private TextView tv_label1,tv_label2 ;
	private ImageView iv_picture1,iv_picture2;
	
	//自动滚动控件
	private AutoTextView autoTextView;
	private HorizontalScrollView hsView;
	private List<String> TOPS;
	
	//其他
	private String tel_code;
	@SuppressWarnings("unused")
	private int count = 0;
	/**
	 * The same list object the adapter displays. Refresh clears and refills it, and load-more
	 * appends to it. Being static, it is shared by every instance of this activity and outlives
	 * them.
	 */
	public static List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	public static List<Map<String, String>> itemTop = new ArrayList<Map<String, String>>();
	private List<String> arrList = new ArrayList<String>();
	private List<Map<String, String>> results = null;
	private List<Map<String, String>> resultTop = null;
	private Intent intent;
	private AutoListView hdList;
	private CommunityMainAdapter adapter;
	private ProgressDialog dialog;
	private HomeImplement homeImp;
	private JSONObject object;
	private String sIdTop;
	/**
	 * "0" selects the my-posts tab and "1" the my-replies tab. getData uses it to choose the URL,
	 * and addItem uses it to choose the dateline format.
	 */
	private String sId="0";
	private String userId;
	TwoLevelPopupWindow mWindow;
	TwoLevelPopupWindow.Listener listener;
	TwoLevelPopupWindow.Listener listenerTwo;
	private SharedPreferences sp;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private RequestQueue mQueue;
	private com.android.volley.toolbox.ImageLoader mImageLoader;
	View viewline;
	Dialog loadingDialog;
	
	/**
	 * Messages 0 and 1 carry one page of the list as a JSON string in msg.obj. 0 replaces the
	 * list, 1 appends to it.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING:
				dialog = DialogUtil.queryProgrees(MyCommunityActivity.this);
				break;
			case ERROR:
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				// Zero results with false is reported to the list after a failed request.
				hdList.setResultSize(0, false);
				break;
			case SUCC:
				// Relies on an earlier LOADING message having created the dialog.
				dialog.dismiss();
				break;
			case TEL_CODE:
				if (msg.obj != null) {
					telCode((String) msg.obj);
				} 
				break;
			//刷新
			case 0:
				// Refresh: the pull state is closed first, then the list is replaced and scrolled
				// to the top. A null reply reports zero results with false instead of replacing
				// the data.
				List<Map<String, String>> temp1 = addItem((String) msg.obj);
				hdList.onRefreshComplete();
				items.clear();
				if (temp1 != null) {
					items.addAll(temp1);
					hdList.setResultSize(temp1.size());
					adapter.notifyDataSetChanged();
					hdList.setSelection(0);
				}else {
					hdList.setResultSize(0, false);
				}
				break;
				//加载
			case 1:
				// Load-more: the new page is appended and its size is reported to the list
				// together with true.
				List<Map<String, String>> temp2 = addItem((String) msg.obj);
				hdList.onLoadComplete();
				if (temp2 != null) {
					items.addAll(temp2);
					hdList.setResultSize(temp2.size(), true);
					adapter.notifyDataSetChanged();
				}else {
					hdList.setResultSize(0, false);
				}
				break;
			}
		}
	};



	private void downloadHeads(String heads) {
		//头像下载
		imageLoader.displayImage(heads, iv_head, options);
		
	}
	
	private void initData() {
		loadData(0);
	}

	private void initViews() {
		// user_id is the empty string when no one is signed in; the release button checks for
		// that.
		sp = getSharedPreferences("login",Context.MODE_PRIVATE);
		userId  = sp.getString("user_id", "");
		viewline = findViewById(R.id.viewline);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_backname = (TextView) findViewById(R.id.tv_backname);
		iv_release = (ImageView) findViewById(R.id.iv_release);
		iv_release.setOnClickListener(this);
		
		homeImp = new HomeImplement();
		hdList = (AutoListView) findViewById(R.id.listView);
		ll_allLaAbel1 = (LinearLayout) findViewById(R.id.ll_allLaAbel1);
		ll_allLaAbel2 = (LinearLayout) findViewById(R.id.ll_allLaAbel2);
		tv_label1 = (TextView) findViewById(R.id.tv_label1);
		tv_label2 = (TextView) findViewById(R.id.tv_label2);
		iv_picture1 = (ImageView) findViewById(R.id.iv_picture1);
		iv_picture2 = (ImageView) findViewById(R.id.iv_picture2);
		ll_allLaAbel1.setOnClickListener(this);
		ll_allLaAbel2.setOnClickListener(this);
		hdList.setOnRefreshListener(MyCommunityActivity.this);
		hdList.setOnLoadListener(MyCommunityActivity.this);
		// The adapter wraps the static items list itself, so changing items and calling
		// notifyDataSetChanged is enough to redraw.
		adapter = new CommunityMainAdapter(this,items);
		hdList.setAdapter(adapter);
		hdList.setOnItemClickListener(new MyOnItemClickListener());
		tel_code = sp.getString("tel_code", "");

		
		//手机码
		String telCodeUrl = HomeUrlPath.GETMOBILEIMEI;
		Map<String, String> telCodeParams = new HashMap<String, String>();
		telCodeParams.put("user_id", userId);
		// The reply comes back as TEL_CODE and is checked in telCode.
		homeImp.search(MyCommunityActivity.this, handler, telCodeUrl, telCodeParams, TEL_CODE);
		
		// Loads page 1 of the current tab, which is my posts at start.
		onRefresh();
	}
	
	/**
	 * Sleeps 700 ms on the calling thread, then sets the page. 0 resets it to 1 and 1 adds one, so
	 * a refresh followed by two load-mores requests pages 1, 2 and 3. Any other code leaves the
	 * page unchanged.
	 */
	private void loadData(final int what) {
		// 模拟延迟
		try {
			Thread.sleep(700L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		handler.obtainMessage().what = what;
		if (what == 0) {
			page = 1;
		} else if (1 == what) {
			page += 1;
		}
		
		getData(what);
	}
	

	/**
	 * The reply must be an object with a string "code". If that code is non-empty and differs from
	 * the stored tel_code, a "com.telcodeFragment" broadcast is sent and a toast says the account
	 * is signed in elsewhere. An empty code is ignored, and JSON errors are only printed.
	 */
	private void telCode(String result) {
		try {
			Logger.e(TAG, "==========="+"object" +"============"+result);
			JSONObject jsonObj = new JSONObject(result);
			String code = (String) jsonObj.get("code");
			if (!code.equals(tel_code)) {
				if (!code.equals("")) {
					Intent intent = new Intent();  
					intent.setAction("com.telcodeFragment");  
					sendBroadcast(intent);  
					Toast.makeText(MyCommunityActivity.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null reply gives null, which the handler treats as no data. A missing "datas" or any bad
	 * field is caught, and the rows parsed before the error are kept. For example, with three
	 * items where the second lacks "title", only the first is returned.
	 */
	public List<Map<String, String>> addItem(String recultJsonStr) {
		if (recultJsonStr == null) {
			return null;
		}
		ArrayList<Map<String, String>> tempModels = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsons = new JSONObject(recultJsonStr);
			JSONArray jsonArray = (JSONArray) jsons.get("datas");
			if (jsonArray == null || jsonArray.length() <= 0) {
				return tempModels;
			}

			for (int index = 0; index < jsonArray.length(); index++) {
				Map<String, String> maps = new HashMap<String, String>();
				JSONObject json = (JSONObject) jsonArray.get(index);
				maps.put("entity_id", json.getString("entity_id"));
				maps.put("header", json.getString("header"));
				maps.put("username", json.getString("username"));
				maps.put("vip_level", json.getString("vip_level"));
				maps.put("vip_icon", json.getString("vip_icon"));
				maps.put("title", json.getString("title"));
				// On the replies tab the dateline gets a reply-time label in front.
				if (sId.equals("0")) {
					maps.put("dateline", json.getString("dateline"));
				} else {
					maps.put("dateline", "回帖时间："+json.getString("dateline"));
				}
				
				// The reward is fixed at "0", so the adapter always hides it on this screen.
				maps.put("reward","0");//学分
				maps.put("forum", json.getString("forum"));
				maps.put("view_num", json.getString("view_num"));
				maps.put("reply_num", json.getString("reply_num"));
				tempModels.add(maps);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("MyCommunityActivity", "json数据转换错误");
		}
		return tempModels;
	}
	
	/**
	 * Parses a bare JSON array into maps holding entity_id and catename, and also appends each
	 * catename to TOPS. As in addItem, an error keeps the rows parsed so far.
	 */
	public List<Map<String, String>> addItemTop(String result) {
		if (result == null) {
			return null;
		}
		ArrayList<Map<String, String>> tempModels = new ArrayList<Map<String,String>>();

		try {
			JSONArray jsonArray = new JSONArray(result);
			if (jsonArray == null || jsonArray.length() <= 0) {
				return tempModels;
			}
			
			for (int index = 0; index < jsonArray.length(); index++) {
				Map<String, String> maps = new HashMap<String, String>();
				JSONObject json = (JSONObject) jsonArray.get(index);
				maps.put("entity_id", json.getString("entity_id"));
				maps.put("catename", json.getString("catename"));
				TOPS.add(json.getString("catename"));
				tempModels.add(maps);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("MyCommunityActivity", "json数据转换错误");
		}
		return tempModels;
	}

	/**
	 * The page number comes from loadData, with 10 rows per page.
	 */
	public void getData(int  what){
		String urlString = HomeUrlPath.GETMYPOST;
		if (sId.equals("0")) {
			urlString = HomeUrlPath.GETMYPOST;
		}else{
			urlString = HomeUrlPath.GETMYREPLY;
		}
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("user_id", userId);
		maps.put("page",page + "");
		maps.put("rows", "10");
		homeImp.search(MyCommunityActivity.this, handler, urlString, maps, what);
	}


	class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped map's view_num must be an integer string, e.g. "12" becomes "13". The
			// count is bumped locally so the row updates without a reload.
			Map<String, String> item = (Map<String, String>) ((Adapter) parent.getAdapter()).getItem(position);
			String entity_id = item.get("entity_id");
			intent = new Intent(MyCommunityActivity.this, PostDetailActivity.class);
			intent.putExtra("entity_id", entity_id);
			// CHANGE makes onActivityResult refresh the list if the detail screen returns
			// RESULT_OK.
			startActivityForResult(intent, CHANGE);
			// the list view has a header row, so the data index is one less
			MyCommunityActivity.items.get(position -1 ).put("view_num", Integer.parseInt(item.get("view_num")) + 1 +"");
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Loads the URL into iv_head through Volley with no placeholder or error image.
	 */
	public void initVipImage(String vip_icon) {
		com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(iv_head, 0, 0);
		mImageLoader.get(vip_icon, listener);
		
	}
	
	/**
	 * Page number sent to the server, starting at 1.
	 */
	private int page = 1;	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen and the release screen both use CHANGE, so either one returning
		// RESULT_OK reloads page 1.
		if (resultCode == RESULT_OK && requestCode == CHANGE) {
			onRefresh();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_release:
			// Posting needs a signed-in user; the id is empty otherwise.
			if (!"".equals(userId)) {
				intent=new Intent(MyCommunityActivity.this, ReleaseActivity.class);
				startActivityForResult(intent, CHANGE);
			}else {
				Toast.makeText(MyCommunityActivity.this, "登录后才能发布帖子", Toast.LENGTH_SHORT).show();
			}
			break;
			//我的发帖标签
		case R.id.ll_allLaAbel1:
			// Switching tabs highlights the chosen label, moves the indicator, sets sId and
			// reloads from page 1.
			tv_label2.setTextColor(0xFF000000);
			tv_label1.setTextColor(0xFF07A6E6);
			iv_picture1.setVisibility(View.VISIBLE);
			iv_picture2.setVisibility(View.INVISIBLE);
			sId = "0";
			onRefresh();
			break;
			//我的回复标签
		case R.id.ll_allLaAbel2:
			tv_label2.setTextColor(0xFF07A6E6);
			tv_label1.setTextColor(0xFF000000);
			iv_picture1.setVisibility(View.INVISIBLE);
			iv_picture2.setVisibility(View.VISIBLE);
			sId = "1";
			onRefresh();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycommunity_activity);
		
		// Both image loaders are built before initViews, because initViews already starts a
		// request.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration); 
		
		options = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.ico_my_top_head_none)
							.cacheInMemory(true)
							.cacheOnDisc(true)
							.displayer(new RoundedBitmapDisplayer(90))
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
							.build();
		
		mQueue = SingleRequestQueue.getRequestQueue(this);
		mImageLoader = new com.android.volley.toolbox.ImageLoader(mQueue, new HomeBitmapCache()); 
		
		initViews();
	}

	@Override
	public void onLoad() {
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}
}
