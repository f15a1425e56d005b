/*
 * Shows one forum board: a header with the board's info and a sideways strip of child boards, four
 * filter tabs, and a paged, pull-to-refresh list of posts. initViews sends a sub-category request
 * (TOPSC). Its reply selects the first sub-category as sIdTop, then requests that board's index
 * (TOPFORUMINDEX) and refreshes the post list. Each request passes this handler and a code to
 * homeImp.search, and the handler's cases are keyed by the same codes; 0 and 1 mean list refresh
 * and load-more. The fields sIdTop, sType and page together decide which posts getData asks for.
 */
package com.zallelin.Community;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.zallelin.util.MyGridView;
import com.zallelin.util.SingleRequestQueue;
import com.zallelin.util.TwoLevelPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwoLevelActivity extends Activity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private static final String TAG = "TwoLevelActivity";

	/**
	 * 列表数据
	 */
	public static List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	/**
	 * Sub-category rows from the TOPSC reply. Like items above, it is static, so it is shared by
	 * every instance of this activity and outlives any one of them.
	 */
	public static List<Map<String, String>> itemTop = new ArrayList<Map<String, String>>();
	private static final int STUDYCODE = 103;
	/**
	 * Volley queue and image loader used by initVipImage to show the board cover. Both are created
	 * in onCreate before any reply can reach the handler.
	 */
	private RequestQueue mQueue;
	private com.android.volley.toolbox.ImageLoader mImageLoader;
	private  SharedPreferences sp;
	/**
	 * Login code stored in preferences, which telCode compares with the server's code.
	 */
	private String tel_code;
	/**
	 * Empty when no user_id is stored, which is how onClick decides that posting needs a login.
	 */
	private String userId;
	/**
	 * 请求加载
	 */
	private static final int LOADING = 100;
	/**
	 * 加载成功
	 */
	private static final int SUCC = 102;
	/**
	 * Created during field initialisation, so it is bound to the main thread's looper and every
	 * case below runs on the UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCC:
				dialog.dismiss();
				break;
			case LOADING:
				// The progress dialog is only created here, so SUCC and ERROR act on whatever
				// dialog the last LOADING message made.
				dialog = DialogUtil.queryProgrees(TwoLevelActivity.this);
				break;
			case ERROR:// 加载异常
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Reports zero results with false, the same call the null-reply branches below
				// use.
				hdList.setResultSize(0, false);
				break;
			// Reply to getData(0): a fresh page 1 that replaces the list.
			case 0:
				// ---------刷新---------
				List<Map<String, String>> result = addItem((String) msg.obj);
				hdList.onRefreshComplete();
				// items is cleared before the null check, so a null reply leaves the list empty.
				items.clear();
				if (result != null) {
					items.addAll(result);
					hdList.setResultSize(result.size());
					adapter.notifyDataSetChanged();
					// 刷新完成后可将ListView定位到首项
					hdList.setSelection(0);
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			// Reply to getData(1): the next page, appended after the rows already shown.
			case 1:
				// ---------加载---------
				List<Map<String, String>> result_next = addItem((String) msg.obj);
				hdList.onLoadComplete();
				if (result_next != null) {
					items.addAll(result_next);
					hdList.setResultSize(result_next.size(), true);
					adapter.notifyDataSetChanged();
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			// Reply to the request sent with code 205 at the end of initViews.
			case TEL_CODE://重新登录
				if (msg.obj != null) {
					telCode((String) msg.obj);// 重新登录
				}
				break;
			// addItems also fills the header texts and starts the cover load as a side effect, so
			// the header updates even when the strip below stays hidden.
			case TOPFORUMINDEX:
				results = addItems((String)msg.obj);
				
				// The strip of child boards is hidden when the reply is null or has fewer than
				// two children.
				if (results != null&&results.size()>1) {
					hsView.setVisibility(View.VISIBLE);
					int size = results.size();
					DisplayMetrics dm = new DisplayMetrics();    
					getWindowManager().getDefaultDisplay().getMetrics(dm);  
			    	float density = dm.density; 
			    	// The grid is as wide as all its columns so the HorizontalScrollView can
			    	// scroll it. Each item gets a 90dp column plus room for the 15px gap.
			    	// For example, 4 children at density 2.0 give 4 * (180 + 15) = 780px, with 180px
			    	// columns.
			    	int gridviewWidth = (int) (size * (90 * (density) + 15));
					// The width goes into LinearLayout params, so the grid's parent inside the
					// scroll view is taken to be a LinearLayout.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT); 
					
					
					
					tools_gv.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键  
			    	tools_gv.setColumnWidth((int) (90 * (density))); // 设置列表项宽  
			    	tools_gv.setHorizontalSpacing(15); // 设置列表项水平间距  
			    	tools_gv.setStretchMode(GridView.NO_STRETCH); // 不拉伸列宽
			    	// One column per child keeps every child in a single row.
			    	tools_gv.setNumColumns(results.size()); // 设置列数量=列表集合数
					
					mainGridAdapter = new MainGridAdapter(results, TwoLevelActivity.this);
					tools_gv.setAdapter(mainGridAdapter);
				}else {
					hsView.setVisibility(View.GONE);
				}
				
				
				break;
			// TOPS must exist before addItemTop runs, because addItemTop appends each sub-category
			// name to it. Replacing it also drops the names from any earlier reply.
			case TOPSC:
				TOPS = new ArrayList<String>();
				resultTop = addItemTop((String) msg.obj);
				itemTop.clear();
				// On a null or empty reply, no sub-category is chosen, so neither the board index
				// nor the post list is ever requested.
				if (resultTop != null && !resultTop.isEmpty()) {
					itemTop.addAll(resultTop);
					tv_backname.setText(resultTop.get(0).get("catename"));
					iv_topbottom.setVisibility(View.VISIBLE);
					// sIdTop must be set before the next two calls, because both send it as the id
					// parameter.
					sIdTop = resultTop.get(0).get("entity_id");
					getDataFORUMINDEX();
					onRefresh();
				}
				
				break;
			}
		};
	};

	/**
	 * Loads the board cover into iv_head through Volley. Passing 0 for the default and error
	 * resources means no placeholder image is set.
	 */
	public void initVipImage(String cover){
		com.android.volley.toolbox.ImageLoader.ImageListener listener= com.android.volley.toolbox.ImageLoader.getImageListener(iv_head, 0, 0);

		mImageLoader.get(cover, listener);
	}
	private JSONObject object;
	/**
	 * 列表适配器
	 */
	private CommunityMainAdapter adapter;

	/**
	 * 提示对话框
	 */
	private ProgressDialog dialog;
	private ImageView iv_back;
	private TextView tv_backname;
	private ImageView iv_release;
	private ImageView iv_topbottom;
	private AutoListView hdList;

	private ImageView iv_head;
	private TextView tv_username;
	private TextView tv_today_post_num;
	private TextView tv_today_rank;
	private TextView tv_favtimes;
	private MyGridView tools_gv;
	private HomeImplement homeImp;


	private ImageLoader imageLoader;  // 图片加载类
	private DisplayImageOptions options;  // 显示图片配置文件
	/**
	 * Shows a rounded image in iv_head through Universal Image Loader, using the options built in
	 * onCreate.
	 */
	private void downloadHeads(String url) {	// 加载头像
		imageLoader.displayImage(url, iv_head, options);
	}


	/**
	 * Does the same as onRefresh: page 1 with the current filters.
	 */
	private void initData(){
		loadData(0);
	}



	/**
	 * Reads login data, binds the views, inflates the list header, and sets up the tabs for the
	 * board. It then starts the sub-category request that leads to the first list load, and the
	 * login-code check. It relies on onCreate having already set the content view.
	 */
	private void initViews() {
		sp = getSharedPreferences("login",Activity.MODE_PRIVATE);
		userId  = sp.getString("user_id", "");
		viewline = findViewById(R.id.viewline);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_topbottom = (ImageView) findViewById(R.id.iv_topbottom);
		iv_topbottom.setOnClickListener(this);;
		iv_back.setOnClickListener(this);
		tv_backname  = (TextView) findViewById(R.id.tv_backname);
		iv_release  = (ImageView) findViewById(R.id.iv_release);
		iv_release.setOnClickListener(this);
		homeImp = new HomeImplement();
		hdList = (AutoListView) findViewById(R.id.listView);
		// Without extras, sId stays null and the board gets the non-"16" tab layout below.
		if (getIntent().getExtras()!=null) {
			sId  = getIntent().getExtras().getString("id");
		}else {
			Toast.makeText(TwoLevelActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
		}


		View viewHead  = LayoutInflater.from(this).inflate(R.layout.twolevel_head, null);
		tools_gv = (MyGridView)viewHead.findViewById(R.id.tools_gv);
		tv_username = (TextView) viewHead.findViewById(R.id.tv_username);
		tv_today_post_num = (TextView) viewHead.findViewById(R.id.tv_today_post_num);
		tv_today_rank = (TextView) viewHead.findViewById(R.id.tv_today_rank);
		tv_favtimes = (TextView) viewHead.findViewById(R.id.tv_favtimes);
		iv_head = (ImageView) viewHead.findViewById(R.id.iv_head);
		hsView = (HorizontalScrollView)viewHead.findViewById(R.id.hsView);
		ll_allLaAbel1 = (LinearLayout) viewHead.findViewById(R.id.ll_allLaAbel1);//全部
		ll_allLaAbel2 = (LinearLayout) viewHead.findViewById(R.id.ll_allLaAbel2);//热帖
		ll_allLaAbel3 = (LinearLayout) viewHead.findViewById(R.id.ll_allLaAbel3);//精华
		ll_allLaAbel4 = (LinearLayout) viewHead.findViewById(R.id.ll_allLaAbel4);	//问答
		tv_label1 = (TextView) viewHead.findViewById(R.id.tv_label1);
		tv_label2 = (TextView) viewHead.findViewById(R.id.tv_label2);
		tv_label3 = (TextView) viewHead.findViewById(R.id.tv_label3);
		tv_label4 = (TextView) viewHead.findViewById(R.id.tv_label4);
		iv_picture1 = (ImageView) viewHead.findViewById(R.id.iv_picture1);
		iv_picture2 = (ImageView) viewHead.findViewById(R.id.iv_picture2);
		iv_picture3 = (ImageView) viewHead.findViewById(R.id.iv_picture3);
		iv_picture4 = (ImageView) viewHead.findViewById(R.id.iv_picture4);
		// Only board id "16" shows the fourth tab. Both branches start on the "all" filter.
		if ("16".equals(sId)) {
			sType = "all";
			iv_picture1.setVisibility(View.VISIBLE);
			ll_allLaAbel1.setVisibility(View.VISIBLE);
			ll_allLaAbel2.setVisibility(View.VISIBLE);
			ll_allLaAbel3.setVisibility(View.VISIBLE);
			ll_allLaAbel4.setVisibility(View.VISIBLE);
		}else {
			sType = "all";
			ll_allLaAbel1.setVisibility(View.VISIBLE);
			ll_allLaAbel2.setVisibility(View.VISIBLE);
			ll_allLaAbel3.setVisibility(View.VISIBLE);
			ll_allLaAbel4.setVisibility(View.GONE);
		};
		ll_allLaAbel1.setOnClickListener(this);
		ll_allLaAbel2.setOnClickListener(this);
		ll_allLaAbel3.setOnClickListener(this);
		ll_allLaAbel4.setOnClickListener(this);
		// 添加头部
		hdList.addHeaderView(viewHead);


		hdList.setOnRefreshListener(this);
		hdList.setOnLoadListener(this);

		// The adapter is set after the header is added; before API 19, ListView rejects
		// addHeaderView once an adapter is set. The adapter wraps the static items list, so
		// changes the handler makes show after notifyDataSetChanged.
		adapter = new CommunityMainAdapter(this, items);
		hdList.setAdapter(adapter);
		hdList.setOnItemClickListener(new MyOnItemClickListener());
		// Starts the chain: the TOPSC reply picks sIdTop, and only then are the board index and
		// posts fetched.
		getDataGETSONCATEGORY();//获取topList
		// Selecting a child board switches sIdTop to that child, resets the tabs to "all" and
		// reloads page 1. The header info is not requested again here.
		tools_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView iamges = (TextView) view.findViewById(R.id.title_tv);
				iamges.setTextColor(0xff07A6E6);
				sIdTop = results.get(position).get("entity_id");

				if (sId.equals("16")) {
					sType = "all";
					tv_label1.setTextColor(0xff07A6E6);
					tv_label2.setTextColor(0xff000000);
					tv_label3.setTextColor(0xff000000);
					tv_label4.setTextColor(0xff000000);
					iv_picture1.setVisibility(View.VISIBLE);
					iv_picture2.setVisibility(View.INVISIBLE);
					iv_picture3.setVisibility(View.INVISIBLE);
					iv_picture4.setVisibility(View.INVISIBLE);
				}else {
					sType ="all";
					tv_label1.setTextColor(0xff07A6E6);
					tv_label2.setTextColor(0xff000000);
					tv_label3.setTextColor(0xff000000);
					iv_picture1.setVisibility(View.VISIBLE);
					iv_picture2.setVisibility(View.INVISIBLE);
					iv_picture3.setVisibility(View.INVISIBLE);
				};
				// Clears the "type" flag on every child and sets "1" only on the tapped one, the
				// flag addItems first puts on child 0.
				for (int i = 0; i < results.size(); i++) {
					results.get(i).put("type", "0");
				}
				results.get(position).put("type", "1");
				mainGridAdapter.notifyDataSetChanged();
				onRefresh();//刷新列表
			}
		});
		// The stored login code is read here and used later when the code-205 reply arrives in
		// telCode.
		tel_code = sp.getString("tel_code", "");
		String url = HomeUrlPath.GETMOBILEIMEI;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		homeImp.search(this, handler, url, params, 205);
	}


	/**
	 * 刷新或加载更多
	 */
	private void loadData(int RUN) {
		try {
			// Blocks the calling thread for 700 ms before each request.
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handler.obtainMessage().what = RUN;
		// Refresh restarts at page 1 and load-more moves to the next page. For example, a refresh
		// then two loads send page "1", "2", then "3". Any other RUN value keeps the page
		// unchanged.
		if (RUN == 0) {
			page = 1;
		} else if (RUN == 1) {
			// 加载下一页
			page++;
		}
		getData(RUN);

	}

	TwoLevelPopupWindow TwomWindow;
	TwoLevelPopupWindow mWindow;
	private LinearLayout ll_allLaAbel1;
	private LinearLayout ll_allLaAbel2;
	private LinearLayout ll_allLaAbel3;
	private LinearLayout ll_allLaAbel4;
	private TextView tv_label1;
	private TextView tv_label2;
	private TextView tv_label3;
	private TextView tv_label4;
	private ImageView iv_picture1;
	private ImageView iv_picture2;
	private ImageView iv_picture3;
	private ImageView iv_picture4;
	private ImageView iv_queryFunction;
	private ImageView iv_vip_level;
	MainGridAdapter mainGridAdapter;
	private HorizontalScrollView hsView;
	private String sId;
	private String sIdTop;
	/**
	 * Filter sent as "type" in getData. It is set to all, hot, digest, solved or pending by the
	 * tabs and popups.
	 */
	private String sType="all";
	/**
	 * Child boards from the last TOPFORUMINDEX reply; grid positions index into it.
	 */
	private List<Map<String, String>> results = null;
	/**
	 * Sub-category rows from the last TOPSC reply, in the same order as TOPS.
	 */
	private List<Map<String, String>>  resultTop = null;
	TwoLevelPopupWindow.Listener Twolistener;
	TwoLevelPopupWindow.Listener listener;
	private static final int REQUEST_CODE_CAMERA = 108;
	private static final int sTime = 2000;
	/**
	 * Sub-category names for the top popup. It stays null until the first TOPSC reply, which the
	 * popup clicks check.
	 */
	private List<String> TOPS;
	/**
	 * Choices for the fourth tab's popup. Position 0 maps to "solved" and 1 to "pending" in the
	 * listeners below.
	 */
	private List<String> TWTOPS = new ArrayList<String>( Arrays.asList( new String[] {"已解决","待解决"}));
	private List<String> arrList = new ArrayList<String>();
	View viewline;
	Dialog loadingDialog;
	private Intent intent;
	private AutoTextView autoTextView;

	/**
	 * Builds the fourth-tab popup listener. A choice renames the tab, highlights it alone, sets
	 * sType from the position and reloads page 1.
	 */
	private void setTwoPopupWindowListeners() {
		Twolistener = null;
		Twolistener = new TwoLevelPopupWindow.Listener() {
			@Override
			public void onItemClickListener(int position) {
				tv_label4.setText(TWTOPS.get(position));
				tv_label2.setTextColor(0xff000000);
				tv_label3.setTextColor(0xff000000);
				tv_label4.setTextColor(0xff07A6E6);
				tv_label1.setTextColor(0xff000000);
				iv_picture1.setVisibility(View.INVISIBLE);
				iv_picture2.setVisibility(View.INVISIBLE);
				iv_picture3.setVisibility(View.INVISIBLE);
				iv_picture4.setVisibility(View.VISIBLE);
				if (position == 0) {
					sType = "solved";
				}else {
					sType = "pending";
				}
				onRefresh();
			}

			@Override
			public void onPopupWindowDismissListener() {
			}
		};
	}
	/**
	 * Builds the sub-category popup listener. The position indexes resultTop, which matches TOPS
	 * because addItemTop fills both in the same loop. A choice changes sIdTop, then reloads the
	 * header and the posts.
	 */
	private void setPopupWindowListener() {
		listener = null;
		listener = new TwoLevelPopupWindow.Listener() {

			@Override
			public void onPopupWindowDismissListener() {

			}

			@Override
			public void onItemClickListener(int position) {
				tv_backname.setText(resultTop.get(position).get("catename"));
				sIdTop = resultTop.get(position).get("entity_id");
				getDataFORUMINDEX();
				onRefresh();
			}
		};
	}


	TwoLevelPopupWindow.Listener listenerTwo;
	/**
	 * Builds listenerTwo with the same item behaviour as Twolistener in
	 * setTwoPopupWindowListeners.
	 */
	private void setTwoPopupWindowListener() {
		listenerTwo = null;
		listenerTwo = new TwoLevelPopupWindow.Listener() {
			@Override
			public void onPopupWindowDismissListener() {

			}
			@Override
			public void onItemClickListener(int position) {
				tv_label4.setText(TWTOPS.get(position));
				tv_label2.setTextColor(0xff000000);
				tv_label3.setTextColor(0xff000000);
				tv_label4.setTextColor(0xff07A6E6);
				tv_label1.setTextColor(0xff000000);
				iv_picture1.setVisibility(View.INVISIBLE);
				iv_picture2.setVisibility(View.INVISIBLE);
				iv_picture3.setVisibility(View.INVISIBLE);
				iv_picture4.setVisibility(View.VISIBLE);
				if (position == 0) {
					sType = "solved";
				}else {
					sType = "pending";
				}
				onRefresh();
			}
		};
	}



	/**
	 * Both image loaders are set up before initViews, because replies to its requests can call
	 * initVipImage.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twolevel_view);
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).build();

        // 全局初始化此配置
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);

        // 配置显示图片所需的设置信息
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ico_my_top_head_none)	// 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true)						// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)							// 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(90))	// 设置成圆角图片
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

		// The Volley image loader uses this queue together with a HomeBitmapCache for decoded
		// bitmaps.
		mQueue = SingleRequestQueue.getRequestQueue(TwoLevelActivity.this);
		mImageLoader = new com.android.volley.toolbox.ImageLoader(mQueue, new HomeBitmapCache());



		initViews();
	}

	private int count = 0;
	/**
	 * Parses the code-205 reply. A non-empty code that differs from the stored one sends the
	 * "com.telcodeFragment" broadcast and a re-login toast. For example, stored "a1" and server
	 * "b2" trigger it, while server "" or "a1" does nothing. A JSON parse error is only logged.
	 */
	private void telCode(String str) {

		try {
			Logger.e(TAG, "===========object============" + str);

			JSONObject obj = new JSONObject(str);//将json格式的字符串转换为JSONObject对象
			String code = (String) obj.get("code");

			if (!code.equals(tel_code) && !code.equals("")) {
				Intent intent = new Intent();
				intent.setAction("com.telcodeFragment");
				sendBroadcast(intent);
				Toast.makeText(TwoLevelActivity.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
				;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * 将加载到的数据添加到数组中
	 */
	public List<Map<String, String>> addItem(String result) {
		// A null reply gives null, which the handler treats as no results. The try covers the
		// whole loop, so a post missing a field stops parsing and returns the posts built before
		// it.
		if (result == null) {
			return null;
		}
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		try {
			JSONObject obj = new JSONObject(result);//将json格式的字符串转换为JSONObject对象

			// A reply without a "datas" array throws, and that ends in the catch with an empty
			// list rather than null.
			JSONArray array = (JSONArray) obj.get("datas");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {	//遍历JSONArray
					map = new HashMap<String, String>();
					JSONObject object = (JSONObject) array.get(i);
					map.put("entity_id", object.getString("entity_id"));
					map.put("header", object.getString("header"));
					map.put("username", object.getString("username"));
					map.put("vip_level", object.getString("vip_level"));
					map.put("vip_icon", object.getString("vip_icon"));
					map.put("title", object.getString("title"));
					map.put("dateline", object.getString("dateline"));
					map.put("reward", object.getString("reward"));
					map.put("forum", object.getString("forum"));
					map.put("view_num", object.getString("view_num"));
					map.put("reply_num", object.getString("reply_num"));
					items.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}

		return items;
	}
	public List<Map<String, String>> addItemTop(String result) {
		// The reply is a top-level JSON array. Each row is added to items only after its name is
		// added to TOPS, so the two lists stay index-aligned even when parsing stops early.
		if (result == null) {
			return null;
		}
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		try {
			JSONArray obj = new JSONArray(result);//将json格式的字符串转换为JSONArray对象

			JSONArray array =obj;
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {	//遍历JSONArray
					map = new HashMap<String, String>();
					JSONObject object = (JSONObject) array.get(i);
					map.put("entity_id", object.getString("entity_id"));
					map.put("catename", object.getString("catename"));
					TOPS.add(object.getString("catename"));
					items.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}

		return items;
	}
	/**
	 * 将加载到的数据添加到数组中
	 */
	public List<Map<String, String>> addItems(String result) {
		// Parses the board index and writes the board's name, today's post count, rank and
		// favourite count into the header. It then builds child-board rows from "children". If
		// "info" is missing, the header is left unchanged and an empty list is returned, which
		// hides the strip.
		if (result == null) {
			return null;
		}
		List<Map<String, String>> object = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		JSONObject obj = null;
		JSONObject info = null;
		try {
			obj = new JSONObject(result);//将json格式的字符串转换为JSONObject对象
			info = (JSONObject) obj.get("info");

			String catename = info.getString("catename");
			String cover = info.getString("cover");
			String today_post_num = info.getString("today_post_num");
			String today_rank = info.getString("today_rank");
			String favtimes = info.getString("favtimes");
			tv_username.setText(catename);
			tv_today_post_num.setText(today_post_num);
			tv_today_rank.setText(today_rank);
			tv_favtimes.setText(favtimes);
			initVipImage(cover);
			JSONArray array = (JSONArray) obj.get("children");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {	//遍历JSONArray
					map = new HashMap<String, String>();
					JSONObject jObject = (JSONObject) array.get(i);
					map.put("entity_id", jObject.getString("entity_id"));
					map.put("catename", jObject.getString("catename"));
					map.put("cover", jObject.getString("cover"));
					// The first child starts with the selected flag.
					if (i == 0) {
						map.put("type", "1");
					}else {
						map.put("type", "0");
					}
					object.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}

		return object;
	}

	/**
	 * 获取列表数据
	 */
	public void getData(int RUN) {
		// Asks for up to 10 posts of page `page` in board sIdTop with filter sType. RUN is used as
		// the request code, so the reply lands in handler case 0 or 1.
		String url = HomeUrlPath.GETFORUMDATAS;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", sIdTop);
		params.put("type", sType);
		params.put("page", page+"");
		params.put("rows", "10");
		
		homeImp.search(this, handler, url, params, RUN);
	}
	/**
	 * 获取顶部
	 * 
	 */
	public void getDataFORUMINDEX() {
		// Uses the same sIdTop as getData, with the current page value and a row count of 10.
		String url = HomeUrlPath.FORUMINDEX;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", sIdTop);
		params.put("page", page+"");
		params.put("rows", "10");
		homeImp.search(this, handler, url, params, TOPFORUMINDEX);
	}
	/**
	 * 获取子版块列表
	 */
	public void getDataGETSONCATEGORY() {
		// Uses the board id from the launching intent. The TOPSC reply drives the first
		// sub-category choice.
		String url = HomeUrlPath.GETSONCATEGORY;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", sId);
		homeImp.search(this, handler, url, params, TOPSC);
	}



	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks at position 1 are ignored. For the others, the row is read through
			// parent.getAdapter(), which counts the header rows as well.
			if (position == 1) {
			}else {
				Adapter listAdapter = parent.getAdapter();
				Map<String ,String> map = (Map<String, String>) listAdapter.getItem(position);
				String entityId = map.get("entity_id");
				// The post opens with request code 13, and a RESULT_OK return refreshes the list
				// in onActivityResult.
				intent = new Intent(TwoLevelActivity.this, PostDetailActivity.class);
				intent.putExtra("entity_id", entityId);
				startActivityForResult(intent, 13);
				// 列表前有两个头部，数据下标为position-2
				items.get(position-2).put("view_num", Integer.parseInt(map.get("view_num"))+1+"");
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Current 1-based page, changed only by loadData and read by both request builders.
	 */
	private int page = 1;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CHANGE is also 13, so a RESULT_OK from either the post detail or the release screen
		// refreshes the list.
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
			case 13:
				onRefresh();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Called by AutoListView on pull-to-refresh and directly after every filter or board change.
	 */
	public void onRefresh() {
		loadData(0);
	}

	/**
	 * Called by AutoListView when more rows are needed; it always asks for the page after the
	 * current one.
	 */
	public void onLoad() {
		loadData(1);
	}

	/**
	 * Request codes shared between homeImp.search calls and handler cases. They must stay distinct
	 * from each other and from 0 and 1. No request here sends LOADING, SUCC or ERROR; the handler
	 * just accepts them.
	 */
	private static final int TOPFORUMINDEX = 105;
	private static final int TOPSC = 104;
	private static final int ERROR = 101;
	private static final int CHANGE = 13;
	private static final int TEL_CODE = 205;

	/**
	 * 点击监听
	 */
	public void onClick(View v) {
		// Each tab click recolours the labels, shows only that tab's marker, sets sType and
		// reloads page 1.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_release:
			// Posting needs a stored user_id; the release screen returns with code CHANGE.
			if (!"".equals(userId)) {
				intent  = new Intent(TwoLevelActivity.this, ReleaseActivity.class);
				startActivityForResult(intent, CHANGE);
			}else {
				Toast.makeText(this, "登录后才能发布帖子", Toast.LENGTH_SHORT).show();;
			}
			break;
		case R.id.ll_allLaAbel1:
			tv_label2.setTextColor(0xff000000);
			tv_label3.setTextColor(0xff000000);
			tv_label4.setTextColor(0xff000000);
			tv_label1.setTextColor(0xff07A6E6);
			iv_picture1.setVisibility(View.VISIBLE);
			iv_picture2.setVisibility(View.INVISIBLE);
			iv_picture3.setVisibility(View.INVISIBLE);
			iv_picture4.setVisibility(View.INVISIBLE);
			sType = "all";
			onRefresh();
			break;
		case R.id.ll_allLaAbel2:
			tv_label2.setTextColor(0xff07A6E6);
			tv_label3.setTextColor(0xff000000);
			tv_label4.setTextColor(0xff000000);
			tv_label1.setTextColor(0xff000000);
			iv_picture1.setVisibility(View.INVISIBLE);
			iv_picture2.setVisibility(View.VISIBLE);
			iv_picture3.setVisibility(View.INVISIBLE);
			iv_picture4.setVisibility(View.INVISIBLE);
			sType = "hot";
			onRefresh();
			break;
		case R.id.ll_allLaAbel3:
			tv_label1.setTextColor(0xff000000);
			tv_label2.setTextColor(0xff000000);
			tv_label3.setTextColor(0xff07A6E6);
			tv_label4.setTextColor(0xff000000);
			iv_picture1.setVisibility(View.INVISIBLE);
			iv_picture2.setVisibility(View.INVISIBLE);
			iv_picture3.setVisibility(View.VISIBLE);
			iv_picture4.setVisibility(View.INVISIBLE);
			sType = "digest";
			onRefresh();
			break;
		case R.id.ll_allLaAbel4:
			// This popup lists TWTOPS, but it opens only once a sub-category reply has filled
			// TOPS. The current tab text is passed as the selection and the tab as the anchor.
			if (TOPS!=null&&!TOPS.isEmpty()) {
				setTwoPopupWindowListeners();// 设置
				TwomWindow =null;
				TwomWindow = new TwoLevelPopupWindow(TwoLevelActivity.this, TWTOPS, tv_label4.getText().toString(), Twolistener, ll_allLaAbel4);
			}
			break;
		case R.id.iv_topbottom:
			// Lists the sub-category names with the current board name as the selection, anchored
			// to the arrow icon.
			if (TOPS!=null&&!TOPS.isEmpty()) {
				setPopupWindowListener();
				mWindow =null;
				mWindow = new TwoLevelPopupWindow(TwoLevelActivity.this, TOPS, tv_backname.getText().toString(), listener, iv_topbottom);
			}
			break;

		default:
			break;
		}
	}

}
