/*
 * Lists the user's e-code books from the server and opens ECodeBooksSystemActivity for the tapped
 * one. Start-up first runs a login-code check through HomeImplement, and its reply reaches the
 * handler as a TEL_CODE message. Only when the server's code matches the stored tel_code, or is
 * empty, does telCode start the list request through IndividualImplement. The handler takes the
 * request code (0 or 1) as msg.what, and addItem parses the reply into items, the list the adapter
 * shows. Pull-to-refresh repeats the 0 request, and onLoad does nothing.
 */
package com.zallelin.zxing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.Individual.IndividualImplement;
import com.zallelin.Individual.IndividualInterface;
import com.zallelin.Individual.IndividualUrlPath;
import com.zallelin.R;
import com.zallelin.util.AutoListView;
import com.zallelin.util.DialogUtil;
import com.zallelin.util.Logger;
import com.zallelin.util.URL_Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*** 
 * 所有电子码列表
 */
public class MyeCodeBookListsActivity extends Activity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	private static final String TAG ="MyeCodeBookListsActivity";
	private LinearLayout ll_flag_have_read,ll_remove;
	private PopupWindow showWindow;
	private ImageView iv_back;
	private String messageId;
	private MyeCodeBookAdapter adapter;
	private  AutoListView hdList ;
	/**
	 * The adapter holds this same list object, so refreshes clear and refill it in place rather
	 * than replacing it.
	 */
	private List<Map<String, String>> items =new ArrayList<Map<String, String>>();
	/**
	 * Reset to 1 by a 0 request and incremented by a 1 request in loadData.
	 */
	private int page = 1;
	private String faltype="";
	private IndividualInterface individualImpl;
	/**
	 * msg.what codes for the handler: 0 and 1 are the request codes passed through getData,
	 * TEL_CODE is the login-code check, LOADING shows the progress dialog, and SUCC and ERROR
	 * dismiss it.
	 */
	private static final int LOADING = 100;
	private static final int ERROR = 101;
	private static final int SUCC=102;
	private int currPosition;
	private static final int FLAG_HAVE_READ=103;
	private static final int REMOVE_MESSAGE=104;
	public static final int REQUEST_FLAG_HAVE_READ=201;
	// 对话框
	private ProgressDialog dialog;
	private String userId;
	private SharedPreferences sp;
	private static final int TEL_CODE = 205;
	private String tel_code;
	private HomeImplement homeImp;
	/**
	 * 数据处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<Map<String,String>> list=new ArrayList<Map<String,String>>() ;
			switch (msg.what) {
			case LOADING:
				dialog = DialogUtil.queryProgrees(MyeCodeBookListsActivity.this);
				break;
			case SUCC:
				dialog.dismiss();
				break;
			// A refresh reply replaces the rows instead of appending, and turns load-more off. A
			// null from addItem (null body or non-1 status) leaves the list empty and reports no
			// results.
			case 0:
				// 加载数据
				list=addItem((String)msg.obj);
				// 通知更新数据
				hdList.onRefreshComplete();
				items.clear();
				if (list != null) {
					items.addAll(list);
					// 设置是否可以加载更多
					hdList.setLoadEnable(false);
					// 设置返回的结果集数量，也可以设置一页请求数量，然后判断
					hdList.setResultSize(list.size());
					// 通知数据改变
					adapter.notifyDataSetChanged();
				} else {
					// 没有数据则设置为false
					hdList.setResultSize(0, false);
				}
				break;
			// A load-more reply appends the new rows; a null result stops further loading.
			case 1:
				// 加载更多数据
				list=addItem((String)msg.obj);
				// 通知数据加载完毕
				hdList.onLoadComplete();
				if (list != null) {
					items.addAll(list);
					// 设置返回的结果集数量，也可以设置一页请求数量，然后判断
					hdList.setResultSize(list.size(), true);
					// 通知数据改变
					adapter.notifyDataSetChanged();
				} else {
					// 没有数据则设置为false,需要具体去设置上次的到底count数.
					hdList.setResultSize(0, false);
				}
				break;
			case ERROR:
				// Hides the progress dialog if it is still showing and marks the list as having no
				// more results.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// 没有数据则设置为false
				hdList.setResultSize(0, false);

				break;
			// A null reply body is ignored here, so the list is not requested in that case.
			case TEL_CODE:
				if (msg.obj!=null) {
					telCode((String) msg.obj);
				}
				break;

			default:
				break;
			}

		}
	};
	/**
	 * Loads the list only when the server's "code" equals the stored tel_code or is empty. For
	 * example, stored "A" with server "A" calls initData, while server "B" broadcasts
	 * com.telcodeFragment and shows a toast saying the account is logged in on another device. A
	 * JSON parse failure is only printed.
	 */
	private void telCode(String object) {
		try {
			Logger.e(TAG, "===========object============"+object);
			JSONObject json = new JSONObject(object);
			String server_tel_code =(String) json.get("code");
			if (server_tel_code.equals(tel_code)||server_tel_code.equals("")) {
				initData();
			}else{
				Intent intent = new Intent();
				intent.setAction("com.telcodeFragment");
				sendBroadcast(intent);
				Toast.makeText(MyeCodeBookListsActivity.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_ecodebooks);
		initViewAndData();
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Sets up the views, the adapter over items and the refresh and item-click listeners, then
	 * sends the login-code check; the list itself is requested later, from telCode.
	 */
	void initViewAndData(){
		sp = getSharedPreferences("login", MODE_PRIVATE);
		userId=sp.getString("user_id", "");
		individualImpl =new IndividualImplement();
		iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new MyOnClickListener());
		hdList = (AutoListView) findViewById(R.id.listView);
		adapter =new MyeCodeBookAdapter(this, items);
		hdList.setAdapter(adapter);
		hdList.setOnRefreshListener(this);
		hdList.setOnItemClickListener(new MyOnItemClickListener());
		homeImp = new HomeImplement();
		tel_code = sp.getString("tel_code", "");
		String url=HomeUrlPath.GETUSERUNIQID;
		Map<String, String> map=new HashMap<String, String>();
		map.put("user_id", userId);
		map.put("token", com.zallelin.util.URL_Path.KEY);
		map.put("uniqid", tel_code);
		homeImp.search(this,handler,url,map,TEL_CODE);
	}

	/**
	 * 网络获取数据
	 */
	public void getData(int what){
		// Sends only the token. The what code is passed through so the reply lands in handler case
		// 0 (replace) or 1 (append).
		String url=IndividualUrlPath.ECODEBOOKLIST;
		Map<String,String>map=new HashMap<String, String>();
		map.put("token", com.zallelin.util.URL_Path.KEY);
		
		individualImpl.honorCenter(this, handler, url,map, what);
	}
	/**
	 * Builds rows with entity_id and bookname from the "msg" array of a status-1 reply. A null
	 * body returns null. A non-1 status toasts the server's msg and returns null. An empty array
	 * gives an empty list. After a parse error, the rows built so far are returned.
	 */
	public List<Map<String, String>> addItem(String result) {
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		JSONObject json;
		try {
			if(result==null){
				return null;
			}else{
			 json = new JSONObject(result);
			Integer status=(Integer) json.get("status");
			if(status==1){
				JSONArray js = (JSONArray) json.get("msg");
				if (js != null &&js.length()>0) {
					for(int i=0;i<js.length();i++){
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject json_name = (JSONObject) js.get(i);
					map.put("entity_id", json_name.getString("entity_id"));
					map.put("bookname", json_name.getString("bookname"));
					list.add(map);
					
					}
				}
			}else{
					String msg=(String) json.get("msg");
					Toast.makeText(MyeCodeBookListsActivity.this, msg, Toast.LENGTH_SHORT).show();
					return null;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		return list;
		
	}
	/**
	 * Runs once the login code is accepted; it always does a fresh (0) load.
	 */
	private void initData() {
		loadData(0);
	}

	
	
	@Override
	public void onRefresh() {
		// 调用刷新回调
		loadData(0);
	}

	@Override
	public void onLoad() {

	}
	/**
	 * Sleeps 700 ms on the calling thread, then sets page (0 resets it to 1, 1 increments it) and
	 * sends the request.
	 */
	private void loadData(final int what) {
		try {
			Thread.sleep(700);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		final Message msg = handler.obtainMessage();
		msg.what = what;
		if (what == 0) {
			page = 1;
		} else if (1 == what) {
			page++;
		}
		getData(what);
	}

	/**
	 * Inflates the layout on every call but creates the PopupWindow only once. On later calls,
	 * ll_flag_have_read is looked up in the existing window's content. isRead "0" hides the
	 * mark-as-read row; any other value, null included, shows it with a click listener. The window
	 * is shown centred over the list only if it is not already showing.
	 */
	void showPopupWindow(String isRead) {

		View messageView=LayoutInflater.from(this).inflate(R.layout.my_message_popup_widow, null);
		ll_flag_have_read=(LinearLayout)messageView.findViewById(R.id.ll_flag_have_read);
		ll_remove=(LinearLayout)messageView.findViewById(R.id.ll_remove);
		ll_remove.setOnClickListener(new MyOnClickListener());
		if (showWindow == null) {
			showWindow = new PopupWindow(messageView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			//点击其他地方消失

			showWindow.setFocusable(false);
			showWindow.setOutsideTouchable(true);
		}else{
			ll_flag_have_read=(LinearLayout)showWindow.getContentView().findViewById(R.id.ll_flag_have_read);
		}
		//判断是否已读状态 已读，我和不展示标记已读，点击事件
		if("0".equals(isRead)){
			ll_flag_have_read.setVisibility(View.GONE);			
		}else{
			ll_flag_have_read.setVisibility(View.VISIBLE);
			ll_flag_have_read.setOnClickListener(new MyOnClickListener());
		}
		if(!showWindow.isShowing())
		showWindow.showAtLocation(hdList, Gravity.CENTER, 0, 0);
	}
	/**
	 * Only the back button acts, finishing the activity; every other id falls through to default.
	 */
	class MyOnClickListener implements View.OnClickListener{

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
	/**
	 * Reads the tapped row through the list's adapter by position and passes its entity_id to the
	 * next screen.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				Map<String, String> map =(Map<String, String>)hdList.getAdapter().getItem(position);
				Intent intent=new Intent(MyeCodeBookListsActivity.this,ECodeBooksSystemActivity.class);
				intent.putExtra("entity_id", map.get("entity_id"));
				startActivity(intent);
		}
	}
	
	
	
}
