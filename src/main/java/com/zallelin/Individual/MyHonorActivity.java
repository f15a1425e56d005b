/*
 * Shows the signed-in user's honors in a grid, but only after confirming that this device still
 * holds the account's current login code. onCreate binds the views. initData then reads user_id
 * and tel_code from the "login" preferences, attaches the adapter to the shared items list and
 * sends the login-code query. Its reply arrives on mHandler as TEL_CODE, and telCode calls
 * requestMyHonor only when the codes match. That reply comes back as MY_HONOR, and addItem parses
 * it into items, which is only changed inside the handler.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;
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
 * 我的荣誉
 */
public class MyHonorActivity extends Activity implements View.OnClickListener {
	private static final int SUCC = 100;
	private static final int ERROR = 101;
	private static final int LOADING = 102;
	private static final int MY_HONOR = 103;
	private static final String TAG = MyHonorActivity.class.getSimpleName();
	private ImageButton ib_back;
	private Button bn_my_honor_center;
	private IndividualInterface individualImpl;
	/**
	 * The adapter holds this same list instance. It is refilled in place and never reassigned,
	 * because a new list would leave the grid showing the old one.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private GridView gv_grid_view;
	private MyHonorAdapter adapter;
	private SharedPreferences sp;
	private String userId;
	private ProgressDialog progressDialog;

	/**
	 * Handles the helpers' replies by what code. LOADING must arrive before SUCC or ERROR, because
	 * those two dismiss the dialog that LOADING creates.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING:
				progressDialog = DialogUtil.queryProgrees(MyHonorActivity.this);
				break;
			case SUCC:
				progressDialog.dismiss();

				Intent intent = new Intent(MyHonorActivity.this,
						MySuggestSuccessActivity.class);
				startActivity(intent);

				finish();
				break;
			case ERROR:
				progressDialog.dismiss();
				Toast.makeText(MyHonorActivity.this, "操作失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case MY_HONOR:
				// Cleared before parsing, so each reply replaces the grid contents instead of
				// appending to them.
				items.clear();
				List<Map<String, String>> itemsTemp = addItem((String) msg.obj);
				if (itemsTemp != null) {
					items.addAll(itemsTemp);
					adapter.notifyDataSetChanged();
				}

				break;
			case TEL_CODE:
				if (msg.obj != null) {
					telCode((String) msg.obj);
				}
				break;
			default:
				break;
			}
		}

		

	};

	/**
	 * This is a compile-time constant, so the switch above can use it even though it is declared
	 * after the handler.
	 */
	private static final int TEL_CODE = 205;
	private HomeImplement homeImp;
	/**
	 * The login code saved in preferences. initData reads it and telCode compares it with the
	 * server's code.
	 */
	private String tel_code;

	private void telCode(String obj) {

		try {
			Logger.e(TAG, "===========object============" + obj);
			// Expects a JSON object with a string "code". A JSON error is only printed, and in
			// that case neither the honor request nor the broadcast happens.
			JSONObject json = new JSONObject(obj);

			String code = (String) json.get("code");

			// 登录码一致（或为空）时继续加载，否则通知已在其它终端登录
			if (code.equals(tel_code) || code.equals("")) {
				requestMyHonor();

			} else {

				// Broadcasts the action "com.telcodeFragment" so any registered receiver can react
				// to the account being used elsewhere. The honor list is not loaded on this path.
				Intent intent = new Intent();  
				intent.setAction("com.telcodeFragment");  
				sendBroadcast(intent);
				Toast.makeText(this, "您的账号已经在其它终端登录，请重新登录",
						Toast.LENGTH_LONG).show();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Turns a reply shaped {"result":{"data":[...]}} into one map per entry, holding honor_id,
	 * addtime and honor_img. It returns null only for null input, and an empty data array gives an
	 * empty list. On a parse failure it returns the entries already read, so a bad third entry
	 * yields a two-item list.
	 */
	public List<Map<String, String>> addItem(String obj) {
		if (obj == null) {
			return null;
		}

		// A new local list that shadows the field. The caller copies it into the field.
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		JSONArray array = null;

		try {
			JSONObject json = new JSONObject(obj);

			JSONObject resultJson = (JSONObject) json.get("result");
			array = (JSONArray) resultJson.get("data");

			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					Map<String, String> map1 = new HashMap<String, String>();
					JSONObject jsondata = (JSONObject) array.get(i);
					map1.put("honor_id", jsondata.getString("honor_id"));
					map1.put("addtime", jsondata.getString("addtime"));
					map1.put("honor_img", jsondata.getString("honor_img"));

					items.add(map1);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			
			Logger.e(TAG, "json数据转换错误");
		}
		return items;

	}

	void initData() {
		individualImpl = new IndividualImplement();
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		adapter = new MyHonorAdapter(this, items);
		gv_grid_view.setAdapter(adapter);

		homeImp = new HomeImplement();
		tel_code = sp.getString("tel_code","");

		// The login-code check goes out first, and the honor request waits for its reply in
		// telCode.
		String urlTel = HomeUrlPath.GETMOBILEIMEI;
		Map<String, String> mapTelCode = new HashMap<String, String>();
		mapTelCode.put("user_id", userId);

		homeImp.search(MyHonorActivity.this, mHandler, urlTel, mapTelCode, TEL_CODE);


	}

	void initViews() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		bn_my_honor_center = (Button) findViewById(R.id.bn_my_honor_center);
		gv_grid_view = (GridView) findViewById(R.id.gv_grid_view);
		ib_back.setOnClickListener(this);
		bn_my_honor_center.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bn_my_honor_center:
			Intent intent = new Intent(this, MyHonorCenterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_honor);
		// initViews must run first because initData gives gv_grid_view its adapter.
		initViews();
		initData();
	}

	/**
	 * Requests the first page with rows set to 100 for the current user. The result is delivered
	 * to mHandler as MY_HONOR.
	 */
	void requestMyHonor() {

		Map<String, String> map = new HashMap<String, String>();

		map.put("user_id", userId);
		map.put("page", "1");
		map.put("rows", "100");

		individualImpl.myHonor(MyHonorActivity.this, mHandler,
				IndividualUrlPath.MY_HONOR_URL, map, MY_HONOR);
	}
}
