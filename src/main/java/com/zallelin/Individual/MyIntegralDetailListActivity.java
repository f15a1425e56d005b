/*
 * Shows the user's credit history as a paged list with pull-to-refresh and load-more. onCreate
 * wires the AutoListView to an adapter over items, reads the login preferences and sends the
 * account-code check. A TEL_CODE reply that matches the stored code, or is empty, starts the first
 * page through initData. loadData sets page and getData requests it, and the reply returns to
 * handler with msg.what equal to the what that was passed in. In that reply, 0 replaces the list
 * and 1 appends to it. addItem turns the JSON "result" array into maps keyed addtime, credit and
 * content.
 */
package com.zallelin.Individual;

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

public class MyIntegralDetailListActivity extends Activity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private ImageView iv_back;
	private static final String TAG = "MyIntegralActivity";
	private MyIntegralDetailListAdapter adapter;
	/**
	 * The adapter's backing list; handler changes it in place and then calls notifyDataSetChanged.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private AutoListView hdList;
	/**
	 * The 1-based page number put into the request URL; loadData adjusts it before getData reads
	 * it.
	 */
	private int page = 1;
	private ProgressDialog dialog;

	// 用户id
	private String userId;

	private SharedPreferences sp;

	private IndividualInterface individualImpl;

	private HomeImplement homeImp;

	/**
	 * The values 0 and 1 are also used as message codes, for refresh and load-more replies
	 * respectively.
	 */
	private static final int SUCC = 102, ERROR = 101, LOADING = 100, TEL_CODE = 205;

	private String tel_code;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING:
				dialog = DialogUtil.queryProgrees(MyIntegralDetailListActivity.this);
				break;
			case TEL_CODE:
				if (msg.obj != null) {
					telCode((String) msg.obj);
				}
				break;
			// Refresh clears items before checking the parse, so a null result leaves an empty
			// list and reports zero results to the list view.
			case 0:// 刷新
				List<Map<String, String>> itemResult0 = addItem((String) msg.obj);
				hdList.onRefreshComplete();
				items.clear();
				if (itemResult0 != null) {
					items.addAll(itemResult0);
					hdList.setResultSize(itemResult0.size());
					adapter.notifyDataSetChanged();
					hdList.setSelection(0);
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			// Load-more keeps the existing rows and appends the new page, passing its size so the
			// list view can judge whether more pages exist.
			case 1:// 加载
				List<Map<String, String>> itemResult1 = addItem((String) msg.obj);
				hdList.onLoadComplete();
				if (itemResult1 != null) {
					items.addAll(itemResult1);
					hdList.setResultSize(itemResult1.size(), true);
					adapter.notifyDataSetChanged();
				} else {
					hdList.setResultSize(0, false);
				}
				break;
			case SUCC:
				dialog.dismiss();
				break;
			// On failure the progress dialog is closed if it is open, and the list is told that
			// zero rows arrived.
			case ERROR:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				hdList.setResultSize(0, false);
				break;
			}
		};
	};

	private void initData() {
		int what = 0;
		loadData(what);
	}

	// 获取数据
	private void loadData(int what) {
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		handler.obtainMessage().what = what;
		// Refresh resets to page 1, and load-more advances, for example from page 2 to 3; any
		// other what leaves page unchanged.
		if (what == 0) {
			page = 1;
		} else if (1 == what) {
			page++;
		}
		getData(what);
	}

	private void telCode(String object) {
		try {
			Logger.e(TAG, "===========object============" + object);
			JSONObject jsonObject = new JSONObject(object);
			String code = (String) jsonObject.get("code");

			if (code.equals(tel_code) || code.equals("")) {
				initData();
			} else {
				Intent intent = new Intent();
				intent.setAction("com.telcodeFragment");
				sendBroadcast(intent);
				Toast.makeText(MyIntegralDetailListActivity.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 数据解析
	public List<Map<String, String>> addItem(String date) {
		List<Map<String, String>> itemResult = null;
		if (date == null) {
			itemResult = null;
		} else {
			itemResult = new ArrayList<Map<String, String>>();
			try {
				JSONObject object = new JSONObject(date);
				JSONArray results = (JSONArray) object.get("result");
				if (results != null && results.length() > 0) {
					for (int i = 0; i < results.length(); i++) {
						Map<String, String> resultMap = new HashMap<String, String>();
						JSONObject result = (JSONObject) results.get(i);
						resultMap.put("addtime", result.getString("addtime"));
						resultMap.put("credit", result.getString("credit"));
						resultMap.put("content", result.getString("content"));
						itemResult.add(resultMap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "json数据转换错误");
			}
		}
		return itemResult;
	}

	/**
	 * 获取网络数据
	 */
	public void getData(int what) {
		// Page 2 gives a URL ending "user_id/<id>/page/2/rows/10"; the page size is fixed at 10.
		String url = IndividualUrlPath.INTEGRAL_DETAIL_LIST_URL + "user_id/" + userId + "/page/" + page + "/rows/" + 10;
		individualImpl.getMemberCourseListByType(MyIntegralDetailListActivity.this, handler, url, what);
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoad() {
		loadData(1);
	}

	/**
	 * The adapter and listeners are set up before the code check is sent, so the first page's
	 * reply has a list to fill.
	 */
	void initViewsAndData() {
		this.iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		hdList = (AutoListView) findViewById(R.id.listView);

		adapter = new MyIntegralDetailListAdapter(MyIntegralDetailListActivity.this, items);
		hdList.setAdapter(adapter);
		hdList.setOnRefreshListener(MyIntegralDetailListActivity.this);
		hdList.setOnLoadListener(MyIntegralDetailListActivity.this);

		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");

		individualImpl = new IndividualImplement();
		homeImp = new HomeImplement();

		tel_code = sp.getString("tel_code", "");
		// 查询码
		String url = HomeUrlPath.GETMOBILEIMEI;
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		homeImp.search(MyIntegralDetailListActivity.this, handler, url, map, TEL_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral_detail_list);
		initViewsAndData();
	}
}
