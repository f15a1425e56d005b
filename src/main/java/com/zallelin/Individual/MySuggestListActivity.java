/*
 * Lists the user's feedback entries ten rows per request, with pull-to-refresh and load-more, and
 * shows the server's first reply under each entry. As in the study-code screen, the first load
 * waits for the TEL_CODE account check. The page counter in loadData is built into the request
 * URL, and the handler replaces the list on message 0 and appends on message 1, telling the list
 * view how many rows arrived. Users whose stored is_admin is "1" also get a link to
 * MySuggestManagerListActivity.
 */
package com.zallelin.Individual;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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

public class MySuggestListActivity extends Activity implements
		View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	/**
	 * Shared with the adapter; the handler clears or extends this same instance.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	private MySuggestListAdapter adapter;

	/**
	 * 1-based page number built into the URL; set to 1 on refresh and incremented before each
	 * load-more request.
	 */
	private int page = 1;
	private static final String TAG = "MySuggestListActivity";

	private static final int LOADING = 100;
	private static final int ERROR = 101;
	private static final int SUCC = 102;
	private static final int TEL_CODE = 205;

	private String userId;
	private SharedPreferences sp;

	private AutoListView hdList;

	private IndividualInterface individualImpl;
	private ImageView iv_back;

	private HomeImplement homeImp;
	private String tel_code;
	private String title;
	/**
	 * Read from preferences with "0" as default; only "1" reveals the admin link.
	 */
	private String isAdmin;

	private ProgressDialog dialog;
	private TextView tv_my_suggest_list_all;
	private String entityId;
	private Map<String, String> map;

	private void initData() {
		loadData(0);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			List<Map<String, String>> tmpList;
			List<Map<String, String>> addList;
			switch (msg.what) {
			case LOADING:
				dialog = DialogUtil.queryProgrees(MySuggestListActivity.this);
				break;

			case 0:
				tmpList = addItem((String) msg.obj);
				hdList.onRefreshComplete();
				items.clear();
				if (tmpList != null) {
					items.addAll(tmpList);
					// The count of rows received is reported to the list view after each refresh.
					hdList.setResultSize(tmpList.size());
					adapter.notifyDataSetChanged();
					hdList.setSelection(0);

				} else {
					hdList.setResultSize(0, false);

				}
				break;
			case 1:
				addList = addItem((String) msg.obj);
				hdList.onLoadComplete();

				if (addList != null) {
					items.addAll(addList);
					// Reports how many rows the appended page held.
					hdList.setResultSize(addList.size(), true);
					adapter.notifyDataSetChanged();
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			case SUCC:
				dialog.dismiss();
				break;
			case ERROR:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				hdList.setResultSize(0, false);
				break;
			case TEL_CODE:
				if (msg.obj != null) {
					telCode((String) msg.obj);
				}
				break;
			}
		}

	};

	/**
	 * Sets the page from the request kind before getData builds the URL: a refresh fetches page 1,
	 * each load-more fetches the next page.
	 */
	private void loadData(int what) {
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handler.obtainMessage().what = what;
		if (what == 0) {
			page = 1;
		} else if (1 == what) {
			page++;
		}
		getData(what);
	}

	/**
	 * Loads the list only when the server's "code" equals the stored tel_code or is empty;
	 * otherwise it broadcasts com.telcodeFragment and asks the user to sign in again.
	 */
	private void telCode(String obj) {
		try {
			Logger.e(TAG, "===========object============" + obj);
			JSONObject jsonObr = new JSONObject(obj);
			String code = (String) jsonObr.get("code");
			if (!code.equals(tel_code) && !code.equals("")) {
				Intent intent = new Intent();
				intent.setAction("com.telcodeFragment");
				sendBroadcast(intent);
				Toast.makeText(MySuggestListActivity.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
			} else {
				initData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects an object whose result.data is an array. Each entry keeps its own fields (type
	 * turned from int into text) plus only the first element of feedback_reply as reply_* keys;
	 * entries whose reply array is empty have no reply_* keys.
	 */
	public List<Map<String, String>> addItem(String obj) {
		List<Map<String, String>> list = null;
		if (obj == null) {
			list = null;
		} else {
			list = new ArrayList<Map<String, String>>();
			try {
				JSONObject object = new JSONObject(obj);
				JSONObject result = (JSONObject) object.get("result");
				JSONArray mArray = (JSONArray) result.get("data");
				if (mArray != null && mArray.length() > 0) {
					for (int i = 0; i < mArray.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject jsonObj = (JSONObject) mArray.get(i);

						map.put("entity_id", jsonObj.getString("entity_id"));
						map.put("user_id", jsonObj.getString("user_id"));
						map.put("content", jsonObj.getString("content"));
						map.put("addtime", jsonObj.getString("addtime"));
						map.put("type", jsonObj.getInt("type") + "");
						map.put("images", jsonObj.getString("images"));

						// A missing feedback_reply throws here, ending the loop and returning only
						// the entries parsed before it.
						JSONArray replyArray = (JSONArray) jsonObj
								.get("feedback_reply");
						if (replyArray != null && replyArray.length() > 0) {
							JSONObject rJsonObj = (JSONObject) replyArray.get(0);
							map.put("reply_entity_id",
									rJsonObj.getString("entity_id"));
							map.put("reply_feedback_id",
									rJsonObj.getString("feedback_id"));
							map.put("reply_content",
									rJsonObj.getString("content"));
							map.put("reply_addtime",
									rJsonObj.getString("addtime"));
						}
						list.add(map);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "json数据转换错误");
			}
		}
		return list;
	}

	/**
	 * 获取网络数据
	 */
	public void getData(int what) {

		// For example, page 2 gives ".../user_id/<id>/page/2/rows/10".
		String url = IndividualUrlPath.MY_FEED_BACK_LIST_URL + "/user_id/"
				+ userId + "/page/" + page + "/rows/" + 10;
		individualImpl = new IndividualImplement();
		// The message code goes through, so the reply returns as message 0 or 1.
		individualImpl.myFeedbackLists(this, handler, url, what);
	}

	void initViewAndData() {
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		isAdmin = sp.getString("is_admin", "0");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_my_suggest_list_all = (TextView) findViewById(R.id.tv_my_suggest_list_all);

		iv_back.setOnClickListener(this);
		// The link stays in its layout state for non-admins and gets no click listener.
		if ("1".equals(isAdmin)) {
			tv_my_suggest_list_all.setVisibility(View.VISIBLE);
			tv_my_suggest_list_all.setOnClickListener(this);
		}
		hdList = (AutoListView) findViewById(R.id.listView);
		adapter = new MySuggestListAdapter(this, items);
		hdList.setAdapter(adapter);
		hdList.setOnRefreshListener(this);
		hdList.setOnLoadListener(this);
		homeImp = new HomeImplement();
		tel_code = sp.getString("tel_code", "");
		String urls = HomeUrlPath.GETMOBILEIMEI;
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", userId);
		// The TEL_CODE reply triggers telCode, which starts the first load.
		homeImp.search(MySuggestListActivity.this, handler, urls, param,
				TEL_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_my_suggest_list_all:
			startActivity(new Intent(MySuggestListActivity.this,
					MySuggestManagerListActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_suggest_list);
		initViewAndData();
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
