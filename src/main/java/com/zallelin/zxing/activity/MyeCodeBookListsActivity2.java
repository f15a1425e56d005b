/*
 * Lists the resources of one section, whose id arrives as the launching intent's entity_id extra,
 * and opens ScanMeanDailActivity2 with a row's ecode when the user may view it. Start-up runs a
 * login-code check through HomeImplement first. Only when the server's code matches the stored
 * tel_code, or is empty, is the list requested through IndividualImplement with the section id,
 * user id and login code. Replies return to one handler keyed by msg.what. addItem builds the rows
 * and also stores vipLevel and studyCodeCount, which the item click later uses to decide whether a
 * resource may open.
 */
package com.zallelin.zxing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.zallelin.Home.ScanMeanDailActivity2;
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
public class MyeCodeBookListsActivity2 extends Activity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	private static final String TAG ="MyeCodeBookListsActivity";
	private LinearLayout ll_flag_have_read,ll_remove;
	private PopupWindow showWindow;
	private ImageView iv_back;
	private String messageId;
	private MyeCodeBookAdapter adapter;
	private  AutoListView hdList ;
	/**
	 * Shared with the adapter; refreshes clear and refill this same list.
	 */
	private List<Map<String, String>> items =new ArrayList<Map<String, String>>();
	private int page = 1;
	private String faltype="";
	private IndividualInterface individualImpl;
	/**
	 * Handler codes: 0 and 1 are request codes passed through getData, TEL_CODE is the login-code
	 * check, LOADING shows the progress dialog, and SUCC and ERROR dismiss it.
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
	/**
	 * Set from a status-1 reply only when a user id is stored. Until then they stay null. The item
	 * click reads them for resources above level "0".
	 */
	private String studyCodeCount;
	private String vipLevel;
	private SharedPreferences sp;
	private static final int TEL_CODE = 205;
	private String tel_code;
	private HomeImplement homeImp;
	/**
	 * Sent as section_id; stays null when the intent carries no extras.
	 */
	private String entityId;
	/**
	 * 数据处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<Map<String,String>> list=new ArrayList<Map<String,String>>() ;
			switch (msg.what) {
			case LOADING:
				dialog = DialogUtil.queryProgrees(MyeCodeBookListsActivity2.this);
				break;
			case SUCC:
				dialog.dismiss();
				break;
			// A refresh reply replaces the rows and disables load-more. A null from addItem leaves
			// the list empty and reports no results.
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
			// A load-more reply appends its rows; a null result stops further loading.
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
			// Hides the progress dialog if it is showing and marks the list as exhausted.
			case ERROR:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// 没有数据则设置为false
				hdList.setResultSize(0, false);

				break;
			// A null reply body is ignored, so the list is not requested in that case.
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
	 * Example: stored "A" with server "A", or an empty server code, loads the list. Server "B"
	 * broadcasts com.telcodeFragment and shows a toast saying the account is logged in elsewhere.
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
				Toast.makeText(MyeCodeBookListsActivity2.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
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
		// Without extras a connection-error toast is shown, but start-up still continues with
		// entityId null.
		if ((MyeCodeBookListsActivity2.this).getIntent().getExtras()!=null) {
			entityId=(MyeCodeBookListsActivity2.this).getIntent().getExtras().getString("entity_id");
		}else{
			Toast.makeText(MyeCodeBookListsActivity2.this,"网络连接错误",Toast.LENGTH_SHORT).show();
		}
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
		// Requests the section's resources. uniqid is read again from preferences here rather than
		// taken from the tel_code field.
		String url=IndividualUrlPath.ECODERESOURCELIST;
		Map<String,String>map=new HashMap<String, String>();
		map.put("token", com.zallelin.util.URL_Path.KEY);
		map.put("section_id", entityId);
		map.put("user_id",userId);
		map.put("uniqid",sp.getString("tel_code", ""));

		individualImpl.honorCenter(this, handler, url,map, what);
	}
	/**
	 * Each row gets entity_id, bookname (taken from title), ecode, and level_resource from the
	 * first element of its "child" array. A non-1 status with no handling of its own toasts msg
	 * and returns null. A parse error returns the rows built so far.
	 */
	public List<Map<String, String>> addItem(String result) {
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		JSONObject json;
		try {
			if(result==null){
				return null;
			}else{
			 Log.e("==eCodeResourceList==", result);
			 json = new JSONObject(result);
			Integer status=(Integer) json.get("status");
			if(status==1){
				// For a guest (empty user id), vipLevel and studyCodeCount keep their earlier
				// values.
				if(!userId.equals("")){
					vipLevel= (String) json.get("vipLevel");
					studyCodeCount=(String)json.get("studyCodeCount");
				}
				JSONArray js = (JSONArray) json.get("msg");
				if (js != null &&js.length()>0) {
					for(int i=0;i<js.length();i++){
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject json_name = (JSONObject) js.get(i);
					map.put("entity_id", json_name.getString("entity_id"));
					map.put("bookname", json_name.getString("title"));
					map.put("ecode", json_name.getString("ecode"));
					JSONArray js_child  = json_name.getJSONArray("child");
				    // A row with a missing or empty child array throws here, which stops the loop
				    // and returns the earlier rows.
				    JSONObject json_child = (JSONObject) js_child.get(0);
					map.put("level_resource",json_child.getString("level_resource"));
					list.add(map);
					
					}
				}
			}else if(status==4){
				String msg=(String) json.get("msg");
				Intent intent = new Intent();
				intent.setAction("com.telcodeFragment");
				sendBroadcast(intent);
				Toast.makeText(MyeCodeBookListsActivity2.this, msg, Toast.LENGTH_LONG).show();
				finish();
			}else{
					String msg=(String) json.get("msg");
					Toast.makeText(MyeCodeBookListsActivity2.this, msg, Toast.LENGTH_SHORT).show();
					return null;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "json数据转换错误");
		}
		return list;
		
	}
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
	 * Creates the PopupWindow once and reuses it on later calls. isRead "0" hides the mark-as-read
	 * row; any other value shows it with a listener. It is shown centred over the list only if not
	 * already showing.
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
	 * Only the back button acts, finishing the activity.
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
	 * Level "0" opens for anyone. Higher levels need a stored user id, and then studyCodeCount "1"
	 * opens any level. Otherwise the resource opens only when vipLevel >= level_resource. For
	 * example, vipLevel "2" with level "3" shows a toast asking the user to buy V3, while vipLevel
	 * "3" opens it. Without a user id, a toast asks the user to log in.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				Map<String, String> map =(Map<String, String>)hdList.getAdapter().getItem(position);
				//判断资源级别
				if(map.get("level_resource").equals("0")){
					Intent intent=new Intent(MyeCodeBookListsActivity2.this,ScanMeanDailActivity2.class);
					intent.putExtra("eCode",map.get("ecode"));
					startActivity(intent);
				}else{
					if(!(userId.equals(""))){
						int intvipLevel=0,intlevel_resource=0;
						try {
							 intvipLevel=Integer.parseInt(vipLevel);
							 intlevel_resource=Integer.parseInt(map.get("level_resource"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						Log.e("==intvipLevel+intlevel_resource==", intvipLevel+"======"+intlevel_resource);
						// studyCodeCount "1" grants every level and skips the VIP comparison.
						if(studyCodeCount.equals("1")){
							Intent intent=new Intent(MyeCodeBookListsActivity2.this,ScanMeanDailActivity2.class);
							intent.putExtra("eCode",map.get("ecode"));
							startActivity(intent);
						}else{
							if(intvipLevel>=intlevel_resource){
								Intent intent=new Intent(MyeCodeBookListsActivity2.this,ScanMeanDailActivity2.class);
								intent.putExtra("eCode",map.get("ecode"));
								startActivity(intent);
							}else{
								Toast.makeText(MyeCodeBookListsActivity2.this,"抱歉，当前资源级别为V"+map.get("level_resource")+"，请去购买~",Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						Toast.makeText(MyeCodeBookListsActivity2.this,"请登录后再来查看",Toast.LENGTH_SHORT).show();
					}
				}
				
		}
	}
	
	
	
}
