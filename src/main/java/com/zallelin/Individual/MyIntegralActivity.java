/*
 * Shows the logged-in user's credit totals and rank, after first checking that the account is
 * still bound to this device. onCreate binds the views, then initData reads the user id and the
 * stored tel_code from the "login" preferences and asks the server for the account's current code.
 * That reply comes back to mHandler as TEL_CODE. If the code matches, or is empty, userInfoRequest
 * runs, and its USER_INFO reply fills the total, available, redeemed and rank fields. Otherwise a
 * "com.telcodeFragment" broadcast and a toast are sent and the figures stay blank. The ranking
 * screen receives the username that was parsed from the info reply.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;
import com.zallelin.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIntegralActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "MyIntegralActivity";
	private ImageView iv_back;
	private TextView tv_total, tv_can_change, tv_finish_change, tv_rank;
	private LinearLayout ll_detail, ll_description, ll_shopping_mall, ll_ranking_list;

	// 用户id
	private String userId;

	// 昵称
	private String username;

	private SharedPreferences sp;

	private IndividualInterface individualImpl;

	private HomeImplement homeImp;

	/**
	 * Each constant is passed as the what argument of a request, so its reply lands in the
	 * matching handler case.
	 */
	private static final int USER_INFO = 101, TEL_CODE = 205;

	/**
	 * The code saved at login, which telCode compares with the one the server returns.
	 */
	private String tel_code;

	/**
	 * Each reply carries its raw JSON text in msg.obj; a null obj is skipped so that the parsers
	 * never see it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case TEL_CODE:
				if (msg.obj != null) {
					telCode((String) msg.obj);
				}
				break;
			case USER_INFO:
				if (msg.obj != null) {
					userInfoResult((String) msg.obj);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void telCode(String object) {
		try {
			Logger.e(TAG, "===========object============" + object);
			JSONObject jsonObject = new JSONObject(object);
			// An empty server code is accepted like a match: stored "A1" with server "A1" or ""
			// loads user info, while server "B2" triggers the broadcast and toast.
			String code = (String) jsonObject.get("code");

			if (code.equals(tel_code) || code.equals("")) {
				userInfoRequest();
			} else {
				Intent intent = new Intent();
				intent.setAction("com.telcodeFragment");
				sendBroadcast(intent);
				Toast.makeText(MyIntegralActivity.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void initData() {
		// A missing user_id becomes "" and is still sent in both requests.
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");

		individualImpl = new IndividualImplement();
		homeImp = new HomeImplement();

		tel_code = sp.getString("tel_code", "");
		// 查询码
		String url = HomeUrlPath.GETMOBILEIMEI;
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		homeImp.search(MyIntegralActivity.this, mHandler, url, map, TEL_CODE);
	}

	void initViews() {
		this.iv_back = (ImageView) findViewById(R.id.iv_back);
		this.tv_total = (TextView) findViewById(R.id.tv_total);
		this.tv_can_change = (TextView) findViewById(R.id.tv_can_change);
		this.tv_finish_change = (TextView) findViewById(R.id.tv_finish_change);
		this.tv_rank = (TextView) findViewById(R.id.tv_rank);
		this.ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
		this.ll_description = (LinearLayout) findViewById(R.id.ll_description);
		this.ll_shopping_mall = (LinearLayout) findViewById(R.id.ll_shopping_mall);
		this.ll_ranking_list = (LinearLayout) findViewById(R.id.ll_ranking_list);

		iv_back.setOnClickListener(this);
		tv_total.setOnClickListener(this);
		tv_can_change.setOnClickListener(this);
		tv_finish_change.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		ll_description.setOnClickListener(this);
		ll_shopping_mall.setOnClickListener(this);
		ll_ranking_list.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_detail:
			intent = new Intent(MyIntegralActivity.this, MyIntegralDetailListActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_description:
			intent = new Intent(MyIntegralActivity.this, MyIntegralDescriptionActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_shopping_mall:
			// The shopping mall row is clickable but starts nothing.
			break;
		case R.id.ll_ranking_list:
			intent = new Intent(MyIntegralActivity.this, MyRankingActivity.class);
			// username stays null until a successful USER_INFO reply has been parsed.
			intent.putExtra("username", username);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral);
		// Views must be bound before initData, because its reply chain ends in userInfoResult
		// writing into tv_total and the other fields.
		initViews();
		initData();
	}

	// 用户信息
	void userInfoRequest() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		individualImpl.userInfo(MyIntegralActivity.this, mHandler, IndividualUrlPath.USER_INFO_URL, map, USER_INFO);
	}

	// 用户信息解析
	void userInfoResult(String object) {
		try {
			JSONObject jsonObject = new JSONObject(object);
			JSONObject result = (JSONObject) jsonObject.get("result");
			int status = (Integer) result.get("status");
			// Only status 1 counts as success; any other value just shows a toast.
			if (status == 1) {
				JSONObject data = (JSONObject) result.get("data");
				String credits = (String) data.get("credits");
				String available_credit = (String) data.get("available_credit");
				String rank = (String) data.get("rank");
				username = (String) data.get("username");
				tv_total.setText(credits);
				tv_can_change.setText(available_credit);
				// The redeemed amount is total minus available, for example credits "120" and
				// available_credit "45" show "75".
				tv_finish_change.setText(Integer.valueOf(credits) - Integer.valueOf(available_credit)+"");
				// An empty rank hides the ranking row instead of showing text; rank "3" is shown
				// as "第3名".
				if(!"".equals(rank)){
					tv_rank.setText("第" + rank + "名");
				}else{
					ll_ranking_list.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(MyIntegralActivity.this, "获取学分失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "json转换数据失败");
		}
	}

}
