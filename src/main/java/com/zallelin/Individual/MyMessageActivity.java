/*
 * Shows the user's messages in a paged list with pull-to-refresh. A tap opens a message's detail,
 * and a long press opens a popup offering "mark as read" and "delete". As in the courses list, the
 * first load waits for the device check reply (TEL_CODE) on the handler. The handler also receives
 * list pages (0 or 1) and the results of the mark-read and delete requests. A long press stores
 * messageId and currPosition; the request methods and resultRemove read that shared state
 * afterward, so the popup actions only make sense after a long press. The detail screen is started
 * for a result, and a reported read triggers a reload.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;
import com.zallelin.util.AutoListView;
import com.zallelin.util.DialogUtil;
import com.zallelin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 消息管理
 * 
 * */
public class MyMessageActivity extends Activity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener {
	private static final String TAG="MyMessageActivity";
	/**
	 * This request code is matched in onActivityResult to recognise a return from the detail
	 * screen.
	 */
	public static final int REQUEST_FLAG_HAVE_READ=201;//标位已读请求码
	
	private static final int LOADING=100,SUCC=102,ERROR=101;//正在加载提示，成功加载，加载错误
	private static final int FLAG_HAVE_READ=103;//标志已读
	private static final int REMOVE_MESSAGE=104;//删除消息
	private static final int TEL_CODE=205;//验证是否在本机登录
	
	private ProgressDialog dialog;
	private SharedPreferences sp;//保存登录成功之后的userid（userid）
	private String userId;//用户id
	/**
	 * Set by the long-press handler and read by both requestFlagHaveRead and requestRemove.
	 */
	private String messageId;//消息id
	/**
	 * Holds the long-pressed list position minus one, which is the index into items that
	 * resultRemove deletes.
	 */
	private int currPosition;//当前条目
	private ImageView iv_back;//后退
	private AutoListView hdList;//自定义 listView
	private List<Map<String, String>> items=new ArrayList<Map<String, String>>();//分装 listView 展示的数据信息
	private MyMessageAdapter adapter;//适配器
	private IndividualInterface individualImpl;//借口
	private int page=1;//加载(之后每次加载10条数据,page++)
	/**
	 * Created on the first long press and reused afterward; only its contents are updated on later
	 * presses.
	 */
	private PopupWindow showWindow;//信息管理弹出窗口
	private LinearLayout ll_flag_have_read,ll_remove;//标为已读、删除
	private HomeImplement homeImp;//判断是否是本机登录
	private String tel_code;
	
	/**
	 * Holds the long-pressed row's user_id; a value of "0" suppresses the popup.
	 */
	private String faltype="";//faltype==0表示资讯中消息，不设置显示
	//加载第一页数据
	private void initData(){
		loadData(0);
	};
	//加载数据
	private void loadData(final int flag) {
		//故意在这里加延迟
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handler.obtainMessage().what=flag;
		if (flag == 0)// 下拉刷新
		{
			page = 1;
		} else if (1 == flag)// 加载更多
		{
			page++;
		}
		getData(flag);
	}
	//欲更新的视图
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			List<Map<String, String>> hdData = null;
			switch (msg.what) {
			
			case SUCC:
				dialog.dismiss();
				break;
				
			case ERROR:
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				hdList.setResultSize(0, false);
				break;
				
			case LOADING:
				dialog = DialogUtil.queryProgrees(MyMessageActivity.this);
				break;
				
			case 0:
				hdData = addItem((String) msg.obj);
				// 刷新完成，清空原数据信息
				hdList.onRefreshComplete();
				items.clear();
				// After a refresh, the list is not scrolled back to the top.
				if (hdData != null) {
					items.addAll(hdData);
					hdList.setResultSize(hdData.size());
					adapter.notifyDataSetChanged();
				}else {
					hdList.setResultSize(0,false);
				}
				break;
				
			case 1:
				hdData = addItem((String) msg.obj);
				hdList.onLoadComplete();
				if (hdData != null) {
					items.addAll(hdData);
					hdList.setResultSize(hdData.size(), true);
					adapter.notifyDataSetChanged();
				}else {
					//加载数据失败
					hdList.setResultSize(0,false);
				}
				break;

			case FLAG_HAVE_READ://标志已读请求
				// A null result is reported as failure without parsing.
				if(msg.obj!=null){
					resultFlagHaveRead((String) msg.obj);
				}else {
					Toast.makeText(MyMessageActivity.this, "标志为已读失败", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case REMOVE_MESSAGE:
				if(msg.obj!=null){
					resultRemove((String) msg.obj);
				}else {
					Toast.makeText(MyMessageActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
				break;
			
			case TEL_CODE://验证是否是本机登录
				 if(msg.obj!=null){
					 telCode((String) msg.obj);
				 }
				 
				break;
			}
		};
	};
	
	private void telCode(String object){
		try {
			Logger.e(TAG, "===========object============"+object);
			String code=(String) new JSONObject(object).get("code");
			//验证是否是本机登录
			if(code.equals(tel_code)||code.equals("")){
				initData();//加载数据
			}else {//被踢
				Intent intent=new Intent();
				intent.setAction("com.telcodeFragment");
				sendBroadcast(intent);
				Toast.makeText(MyMessageActivity.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	//标志已读
	void  requestFlagHaveRead(){
		// With messageId "17", the path is the base URL followed by "message_id/17".
		String  path=IndividualUrlPath.MESSAGE_SET_READ_STATUS_URL+"message_id/"+messageId;
		individualImpl.setMessageReadStatus(MyMessageActivity.this, handler, path, FLAG_HAVE_READ);
	}
	//标志已读结果
	void resultFlagHaveRead(String json){
		int status=-1;
		try {
			JSONObject object=new JSONObject(json);
			JSONObject result=(JSONObject) object.get("result");
			// Only a status of 1 counts as success. A JSONException produces no toast, so the user
			// sees nothing.
			status=(Integer) result.get("status");
			if(status==1){//成功
				Toast.makeText(MyMessageActivity.this, "标为已读成功", Toast.LENGTH_SHORT).show();
				// Success reloads from page 1 rather than updating the row in place.
				initData();//重新加载数据
			}else {
				Toast.makeText(MyMessageActivity.this, "标为已读失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//删除消息
	
	void  requestRemove(){
		String  path=IndividualUrlPath.MESSAGE_REMOVE_URL+"message_id/"+messageId;
		individualImpl.removeMessage(MyMessageActivity.this, handler, path, REMOVE_MESSAGE);
	}
	
	
	void resultRemove(String json){
		int status=-1;
		try {
			JSONObject object=new JSONObject(json);
			JSONObject result=(JSONObject) object.get("result");
			status=(Integer) result.get("status");
			if(status==1){//成功
				Toast.makeText(MyMessageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// A successful delete removes only the local row, without a reload. For example, a
				// long press at list position 3 removes items index 2.
				items.remove(currPosition);
				adapter.notifyDataSetChanged();
			}else {
				Toast.makeText(MyMessageActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	  /*解析 list*/
	public List<Map<String, String>> addItem(String json) {
		
		List<Map<String, String>> ret = null; 
		if(json==null) return null;
		ret=new ArrayList<>();
		String m="json数据转换错误";
		try {
			JSONObject object=new JSONObject(json);
			JSONObject result=(JSONObject) object.get("result");
			// Message rows live under result.data, whereas the course list reads its rows directly
			// from result.
			JSONArray array=(JSONArray) result.get("data");
			if (array==null||array.length()<=0) return ret;
			for (int i = 0; i < array.length(); i++) {
				Map<String, String> map=new HashMap<>();
				JSONObject json2=(JSONObject) array.get(i);
				map.put("user_id", json2.getString("user_id"));
				map.put("entity_id", json2.getString("entity_id"));
				map.put("title", json2.getString("title"));
				map.put("content", json2.getString("content"));
				map.put("dateline", json2.getString("dateline"));
				map.put("url", json2.getString("url"));
				// A "new" value of "1" marks an unread message and "0" a read one; showPopupWindow
				// uses it to decide whether "mark as read" is offered.
				map.put("new", json2.getString("new"));
				ret.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, m);
		}
		return ret;
	}
   /*加载数据*/
	public void getData(final int flag){
		String path=IndividualUrlPath.MESSAGE_LIST_URL+"user_id/"+userId+"/page/"+page+"/rows/"+10;
		individualImpl.myFeedbackLists(MyMessageActivity.this, handler, path, flag);
	}
	
	
	//初始化视图
	void  initViewAndData(){
		//初始化数据信息
		sp = getSharedPreferences("login", MODE_PRIVATE);
		userId=sp.getString("user_id", "");//保存登录成功之后的用户id
		// Created once here and reused by every list, mark-read and delete request in this
		// activity.
		individualImpl=new IndividualImplement();
		//初始化控件
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new MyOnClickListener());
//		个人中心 自定义 listView
		hdList = (AutoListView) findViewById(R.id.listView);
		/*自定义 listView 适配器*/
		adapter = new MyMessageAdapter(MyMessageActivity.this, items);
		//设置 数据
		hdList.setAdapter(adapter);
		// 设置 下拉刷新
		hdList.setOnRefreshListener(this);
		// 设置 自定义加载更多
		hdList.setOnLoadListener(this);
		// 消息 条目的点击事件
		hdList.setOnItemClickListener(new MyOnItemClickListener());
		// 长按显示弹出窗口
		hdList.setOnItemLongClickListener(new MyOnItemLongClickListener());
		homeImp=new HomeImplement();// 网络操作
		//比较保存的tel_code 和tel_code
		tel_code=sp.getString("tel_code","");
		String url=HomeUrlPath.GETMOBILEIMEI;
		Map<String, String> params=new HashMap<>();
		params.put("user_id", userId);
		// page 1 is only requested after this device check reply is handled in telCode.
		homeImp.search(MyMessageActivity.this, handler, url, params, TEL_CODE);
	}
	
	 //监听消息 1.点中获取data  2.跳往详情
	 class MyOnItemClickListener implements AdapterView.OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Map<String, String> mp=(Map<String, String>) hdList.getAdapter().getItem(position);
				Intent intent=new Intent(MyMessageActivity.this, MyMessageDetailActivity.class);
				intent.putExtra("message_id", mp.get("entity_id"));
				// The detail screen receives the list position minus one, the same adjustment
				// applied to currPosition.
				intent.putExtra("position", position-1);//这里要减1
				startActivityForResult(intent, REQUEST_FLAG_HAVE_READ);
			}
		}
	 
  //监听消息 1.长按获取data  2.显示弹出窗口
	 class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener{
		 @Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			Map<String, String> map=(Map<String, String>) hdList.getAdapter().getItem(position);
			messageId=map.get("entity_id");//消息id
			faltype=map.get("user_id");
			//faltype==0表示资讯中消息，不设置显示
			String newFlag=map.get("new");//1 未读 0 已读
			// When user_id is "0", the inner check is false, so no popup appears and currPosition
			// keeps its old value. Returning true consumes the long press either way, so no tap is
			// also fired.
			if("0".equals(faltype	)){//不设置显示(消息中心消息，不设置)
				if(!"0".equals(faltype)){
					showPopupWindow(newFlag);
					//当前位置
					currPosition=position-1;
				}
			}else{
				showPopupWindow(newFlag);
				//当前位置
				currPosition=position-1;
			}
			return true;
		}
		
	}
	
	
	
	 //显示标为已读、删除弹出窗口
	void showPopupWindow(String newFlag){
		//1.加载 详情、删除视图
		View contentView=LayoutInflater.from(MyMessageActivity.this).inflate(R.layout.my_message_popup_widow, null);
		ll_flag_have_read=(LinearLayout) contentView.findViewById(R.id.ll_flag_have_read);
		ll_remove=(LinearLayout) contentView.findViewById(R.id.ll_remove);
		//监听器
		ll_remove.setOnClickListener(new MyOnClickListener());
		// The content view fills the screen, so a tap anywhere outside the option rows closes the
		// popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMessagePressBack();
			}
		});
		
		
		if(showWindow==null){
			//显示popwindow
			int w = LayoutParams.MATCH_PARENT;
			int h = LayoutParams.MATCH_PARENT;
			showWindow = new PopupWindow(contentView, w, h);
			// Because the window is not focusable, the back key still reaches onKeyDown, which
			// closes the popup through onMessagePressBack.
			showWindow.setFocusable(false);
			showWindow.setOutsideTouchable(true);
		}else {//重用已有窗口
			ll_flag_have_read=(LinearLayout) showWindow.getContentView()
					.findViewById(R.id.ll_flag_have_read);
		}
		
		//标志已读 、删除条目
		if("0".equals(newFlag)){//已读(0)
			// An already-read message hides the "mark as read" option, leaving only "delete".
			ll_flag_have_read.setVisibility(View.GONE);
		}else {//未读(1)
			ll_flag_have_read.setVisibility(View.VISIBLE);
			ll_flag_have_read.setOnClickListener(new MyOnClickListener());
		}
		// A popup that is already open is not shown again; only the visibility of its options
		// changes.
		if(!showWindow.isShowing()){
			showWindow.showAtLocation(hdList, Gravity.CENTER, 0, 0);
		}
		
	}
	
	
	class  MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.ll_flag_have_read:
				// The popup is closed before the request is sent, and the request then uses the
				// messageId stored by the last long press.
				onMessagePressBack();
				//标志已读请求
				requestFlagHaveRead();
				break;
			case R.id.ll_remove:
				onMessagePressBack();
				//删除消息
				requestRemove();
				break;
			}
			
		}
		
	}
	
	
	
	@Override
	public void onLoad() {
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}
	
	/*加载视图*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_message);
		initViewAndData();
		super.onCreate(savedInstanceState);
	}
	
	 @Override
	  public void onResume() {
	    	super.onResume();
	    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first closes an open popup. The activity only handles back normally when no
		// popup was open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(onMessagePressBack()){//消息管理退出
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//关闭弹出窗口，已关闭时返回true
	public boolean onMessagePressBack() {
		// Returns true only when a popup was open and has just been dismissed, which tells the
		// caller the back key was consumed.
		if (showWindow!=null&&showWindow.isShowing()) {
			showWindow.dismiss();
			return true;
		}
		return false;
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		// Only RESULT_OK with "is_read" equal to "1" reloads the list from page 1; any other
		// result leaves it unchanged.
		if(arg0==REQUEST_FLAG_HAVE_READ){//标志已读回调
			if(arg1==Activity.RESULT_OK){
				String isRead=data.getExtras().getString("is_read");
				if("1".equals(isRead)){//详情页已读
					//重新加载数据
					initData();
				}
			}
		}
		
		super.onActivityResult(arg0, arg1, data);
	}
	
}
