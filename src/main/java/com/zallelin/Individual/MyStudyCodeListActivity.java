/*
 * Shows the signed-in user's study codes and lets them submit a new code. On creation it wires the
 * views, reads user_id and tel_code from the "login" preferences and asks the server for the
 * account's current code (TEL_CODE); the first list load waits for that reply. Every request
 * passes the shared handler and a message code, so the reply comes back as a Message whose what
 * selects the branch: 0 replaces the list, 1 appends to it, and STUDYCODE handles a submit reply
 * and reloads on success. The items list is shared with the adapter, so each change is followed by
 * notifyDataSetChanged on the main thread.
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;
import com.zallelin.Resource.ReadSystemActivity;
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
 *  学习码
 *
 */
public class MyStudyCodeListActivity extends Activity implements
		View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	/**
	 * Backing list owned by this activity and passed to the adapter; the handler clears or extends
	 * it in place, so the adapter sees the same instance.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	private MyStudyCodeListAdapter adapter;

	/**
	 * Set to 1 on refresh and raised by one on load-more in loadData.
	 */
	private int page = 1;
	private static final String TAG = "MyStudyCodeListActivity";

	private static final int LOADING = 100;
	private static final int ERROR = 101;
	private static final int SUCC = 102;
	private static final int STUDYCODE = 103;

	private static final int TEL_CODE = 205;

	private String userId;
	private SharedPreferences sp;
	private Button btn_submit;
	private EditText et_edit_content;

	private AutoListView hdList;

	private IndividualInterface individualImpl;
	private ImageView iv_back;

	private LinearLayout ll_studyname;

	private HomeImplement homeImp;
	private String tel_code;

	private TextView tv_studyname;
	private ProgressDialog dialog;

	/**
	 * Loads the list from scratch (message code 0).
	 */
	private void initData() {
		loadData(0);
	}

	/**
	 * Runs on the main thread and receives every network reply; a reply's what is the code passed
	 * to individualImpl or homeImp.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			List<Map<String, String>> tmpList;
			List<Map<String, String>> addList;
			switch (msg.what) {
			case LOADING:
				// The dialog built here is the one SUCC and ERROR dismiss, so those branches
				// expect LOADING to have come first.
				dialog = DialogUtil.queryProgrees(MyStudyCodeListActivity.this);			
			break;

			case 0:
				// addItem returns null for a null body and an empty list for "[]" or unparseable
				// text; the null case also resets the list footer below.
				tmpList = addItem((String) msg.obj);
				hdList.onRefreshComplete();
				items.clear();
				if (tmpList != null) {
					items.addAll(tmpList);
					adapter.notifyDataSetChanged();
					hdList.setSelection(0);
					tv_studyname.setVisibility(View.VISIBLE);
					ll_studyname.setVisibility(View.VISIBLE);
				} else {
					hdList.setResultSize(0, false);
					tv_studyname.setVisibility(View.GONE);
					ll_studyname.setVisibility(View.GONE);
				}

				// A non-null but empty list (for example "[]") still hides the study-code header,
				// so the header shows only when at least one row exists.
				if (tmpList == null || tmpList.size() == 0) {
					tv_studyname.setVisibility(View.GONE);
					ll_studyname.setVisibility(View.GONE);
				}
				break;
			case 1:
				addList = addItem((String) msg.obj);
				hdList.onLoadComplete();

				if (addList != null) {
					items.addAll(addList);
					adapter.notifyDataSetChanged();
					tv_studyname.setVisibility(View.VISIBLE);
					ll_studyname.setVisibility(View.VISIBLE);
				} else {
					hdList.setResultSize(0, false);
					tv_studyname.setVisibility(View.GONE);
					ll_studyname.setVisibility(View.GONE);
				}

				if (addList == null || addList.size() == 0) {
					tv_studyname.setVisibility(View.GONE);
					ll_studyname.setVisibility(View.GONE);
				}
				break;
			case SUCC:
				dialog.dismiss();
				break;
			case ERROR:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				tv_studyname.setVisibility(View.GONE);
				ll_studyname.setVisibility(View.GONE);

				// Shows no results after a failed request.
				hdList.setResultSize(0, false);
				break;
			case STUDYCODE:
				updateUserInfoResult((String) msg.obj);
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
	 * Maps the refresh/load-more code to the page counter, then issues the request after a 700 ms
	 * sleep on the calling thread; what 0 sets page to 1 and what 1 increments it.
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
	 * Compares the server's "code" with the locally stored tel_code. Stored "A" and server "B"
	 * sends the com.telcodeFragment broadcast and tells the user to sign in again without loading
	 * the list; a matching code or an empty server code loads the list.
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
				Toast.makeText(MyStudyCodeListActivity.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
			} else {
				initData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a JSON array body into one map per row with book_id, studyCode, bookName and addtime.
	 * The list is created before parsing, so a failure partway returns the rows read so far: if
	 * the second element lacks bookName, only the first row comes back.
	 */
	public List<Map<String, String>> addItem(String obj) {
		List<Map<String, String>> list = null;
		if (obj == null) {
			list = null;
		} else {
			list = new ArrayList<Map<String, String>>();
			try {
				JSONArray mArray = new JSONArray(obj);
				if (mArray != null && mArray.length() > 0) {
					for (int i = 0; i < mArray.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject jsonObj = (JSONObject) mArray.get(i);

						map.put("book_id", jsonObj.getString("book_id"));
						map.put("studyCode", jsonObj.getString("studyCode"));
						map.put("bookName", jsonObj.getString("bookName"));
						map.put("addtime", jsonObj.getString("addtime"));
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

		String url = IndividualUrlPath.GETSTUDYCODEINFO;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		// Passing what through makes the reply arrive as message 0 or 1, choosing replace or
		// append in the handler.
		individualImpl.userInfo(this, handler, url, params, what);
	}

	void initViewsAndData() {
		tv_studyname = (TextView) findViewById(R.id.tv_studyname);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_edit_content = (EditText) findViewById(R.id.et_edit_content);
		btn_submit.setOnClickListener(this);
		ll_studyname = (LinearLayout) findViewById(R.id.ll_studyname);
		// Hidden until a non-empty list arrives.
		ll_studyname.setVisibility(View.GONE);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		hdList = (AutoListView) findViewById(R.id.listView);
		adapter = new MyStudyCodeListAdapter(this, items);
		hdList.setAdapter(adapter);
		hdList.setLoadEnable(false);
		hdList.setOnRefreshListener(this);
		hdList.setOnLoadListener(this);
		hdList.setOnItemClickListener(new MyOnItemClickListener());
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		// An empty string is used when no user is stored.
		userId = sp.getString("user_id", "");
		individualImpl = new IndividualImplement();

		// 验证用户是否在其它终端登录
		homeImp = new HomeImplement();
		tel_code = sp.getString("tel_code", "");
		String urls = HomeUrlPath.GETMOBILEIMEI;
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", userId);
		homeImp.search(MyStudyCodeListActivity.this, handler, urls, param,
				TEL_CODE);
	}

	@Override
	public void onClick(View v) {
		String urls;
		Map<String, String> params;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_submit:
			// The entered code is trimmed, so an input of only spaces counts as empty and only
			// shows the prompt.
			String studyName = et_edit_content.getText().toString().trim();
			if ("".equals(studyName)) {
				Toast.makeText(this, "请输入学习码", Toast.LENGTH_SHORT).show();
			} else {
				urls = IndividualUrlPath.CHECKSTYDYCODE;
				params = new HashMap<String, String>();
				params.put("user_id", userId);
				params.put("studyCode", studyName);
				// STUDYCODE routes the reply to updateUserInfoResult.
				individualImpl.userInfo(MyStudyCodeListActivity.this, handler,
						urls, params, STUDYCODE);
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_studycode_list);
		initViewsAndData();
	}

	@Override
	public void onLoad() {
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	/**
	 * Expects an object with integer "status" and string "msg". Status 1 reloads the list; the
	 * server's msg is shown either way, so a rejected code still gets its reason.
	 */
	void updateUserInfoResult(String object) {
		try {
			JSONObject jsonObj = new JSONObject(object);
			Integer status = (Integer) jsonObj.get("status");
			String msg = (String) jsonObj.get("msg");
			if (status == 1) {
				initData();
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Reads the row from the list's adapter and opens ReadSystemActivity for that row's
			// book_id.
			Adapter adapter = parent.getAdapter();
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) adapter
					.getItem(position);
			String book_id = map.get("book_id");
			Intent intent = new Intent(MyStudyCodeListActivity.this,
					ReadSystemActivity.class);
			intent.putExtra("book_id", book_id);
			startActivity(intent);
		}

	}
}
