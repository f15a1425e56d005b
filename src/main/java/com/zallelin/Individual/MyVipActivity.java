/*
 * Shows the logged-in user's VIP page: level name, expiry date, progress toward the level score
 * and head picture, with links to the VIP detail screens. onCreate binds the views, then initData
 * asks the server for the account's current code. requestUserInfo fetches the profile only when
 * that code matches the one stored at login or is empty. Both answers return to mHandler, which
 * routes them to telCode and userInfoResult, and the fields they fill later supply the extras for
 * the open and free-VIP screens.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zallelin.Home.HomeBitmapCache;
import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;
import com.zallelin.util.Logger;
import com.zallelin.util.SingleRequestQueue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVipActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MyVipActivity";
	private static final int USER_INFO = 101;
	/**
	 * Message codes carried by the two requests so mHandler can tell their replies apart.
	 */
	private static final int TEL_CODE = 205;
	private ImageView iv_back;
	private ImageView iv_head;
	private TextView tv_vip_open;
	private TextView tv_vip_level_name;
	private TextView tv_vip_end_time;
	private ProgressBar pb_vip;
	private LinearLayout ll_vip_level;
	private LinearLayout ll_vip_record;
	private LinearLayout ll_vip_free;
	private String userId;
	private IndividualInterface individualImpl;
	private HomeImplement homeImp;
	/**
	 * newVipLevel and end_time are filled by userInfoResult; until that reply arrives they are
	 * null, and the open screen gets null extras.
	 */
	private String newVipLevel;
	private String end_time;
	private Map<String, String> map;
	private SharedPreferences sp;

	/**
	 * tel and email are also set only by userInfoResult and are passed as extras to the free-VIP
	 * screen.
	 */
	private String tel;
	private String email;
	private String tel_code;

	void initData() {
		// 初始化
		mQueue = SingleRequestQueue.getRequestQueue(this);

		// initHead runs only after both server replies, so the loader created here already exists
		// by then.
		mImageLoader = new ImageLoader(mQueue, new HomeBitmapCache());
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		individualImpl = new IndividualImplement();
		homeImp = new HomeImplement();
		// Code saved at login, compared in telCode with the one the server reports for this user.
		tel_code = sp.getString("tel_code", "");
		String url = HomeUrlPath.GETMOBILEIMEI;
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		homeImp.search(MyVipActivity.this, mHandler, url, map, TEL_CODE);
	}

	private ImageLoader mImageLoader;
	private RequestQueue mQueue;

	public void initHead(String urlString) {
		// The same drawable serves as placeholder and error image, so a failed download leaves the
		// default head.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_head,
				R.drawable.ico_my_top_head_none,
				R.drawable.ico_my_top_head_none);
		mImageLoader.get(urlString, listener);

	}

	void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_vip_open = (TextView) findViewById(R.id.tv_vip_open);
		tv_vip_level_name = (TextView) findViewById(R.id.tv_vip_level_name);
		tv_vip_end_time = (TextView) findViewById(R.id.tv_vip_end_time);
		pb_vip = (ProgressBar) findViewById(R.id.pb_vip);
		ll_vip_level = (LinearLayout) findViewById(R.id.ll_vip_level);
		ll_vip_record = (LinearLayout) findViewById(R.id.ll_vip_record);
		ll_vip_free = (LinearLayout) findViewById(R.id.ll_vip_free);
		iv_back.setOnClickListener(this);
		tv_vip_open.setOnClickListener(this);
		tv_vip_end_time.setOnClickListener(this);
		ll_vip_level.setOnClickListener(this);
		ll_vip_record.setOnClickListener(this);
		ll_vip_free.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_vip_open:
			Intent intent = new Intent(MyVipActivity.this,
					MyVipOpenActivity.class);
			intent.putExtra("vip_level", newVipLevel);
			intent.putExtra("end_time", end_time);
			startActivity(intent);
			break;
		case R.id.ll_vip_level:
			startActivity(new Intent(MyVipActivity.this,
					MyVipLevelActivity.class));
			break;
		case R.id.ll_vip_record:
			startActivity(new Intent(MyVipActivity.this,
					MyVipRecordActivity.class));
			break;
		case R.id.ll_vip_free:
			Intent intent2 = new Intent(MyVipActivity.this,
					MyVipFreeActivity.class);
			intent2.putExtra("tel", tel);
			intent2.putExtra("email", email);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vip);
		// Views must be bound before initData, because its requests can end in userInfoResult
		// writing into them.
		initViews();
		initData();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_INFO:
				if (msg.obj != null) {
					userInfoResult((String) msg.obj);
				} else {
					Toast.makeText(MyVipActivity.this, "获取vip信息失败",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case TEL_CODE:
				// A null reply to the code check does nothing, so the profile is never requested
				// and the page keeps its layout defaults.
				if (msg.obj != null) {
					telCode((String) msg.obj);
				}
			}
			super.handleMessage(msg);
		}

	};

	private void telCode(String obj) {
		try {
			Logger.e(TAG, "===========object============" + obj);
			JSONObject object = new JSONObject(obj);
			String tel_code2 = (String) object.get("code");
			// An empty server code counts as a match; on a mismatch a broadcast with action
			// com.telcodeFragment is sent and the profile is not loaded.
			if (tel_code2.equals(tel_code) || tel_code2.equals("")) {
				requestUserInfo();

			} else {

				Intent intent = new Intent();
				intent.setAction("com.telcodeFragment");
				sendBroadcast(intent);// 发送广播
				Toast.makeText(MyVipActivity.this, "您的账号已经在其它终端登录，请重新登录",
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户的信息
	 */
	void requestUserInfo() {
		map = new HashMap<String, String>();
		map.put("user_id", userId);
		individualImpl.userInfo(MyVipActivity.this, mHandler,
				IndividualUrlPath.USER_INFO_URL, map, USER_INFO);
	}

	/**
	 * 解析用户数据
	 * 
	 * @param msg
	 */
	void userInfoResult(String msg) {
		try {
			JSONObject object = new JSONObject(msg);
			JSONObject result = (JSONObject) object.get("result");
			int status = (Integer) result.get("status");
			if (status == 1) {
				JSONObject dataObject = (JSONObject) result.get("data");
				JSONObject level = (JSONObject) dataObject.get("level");
				JSONObject vip_info = (JSONObject) dataObject.get("vip_info");
				String mySex = (String) dataObject.get("sex");
				String myHeadPic = (String) dataObject.get("cover");
				tel = (String) dataObject.get("tel");
				email = (String) dataObject.get("email_bind");
				// 当前积分
				String myIntegral = (String) dataObject.get("credits");
				// 等级
				newVipLevel = (String) dataObject.get("new_vip_level");
				String vipLevelName = (String) dataObject.get("new_vip_name");

				String myLevel_raters = (String) level.get("score");

				// An empty name and "Z" both show the plain member label; any other name gets the
				// member suffix, e.g. "Gold" becomes "Gold会员".
				if (!"".equals(vipLevelName)) {
					if (!"Z".equals(vipLevelName)) {
						tv_vip_level_name.setText(vipLevelName + "会员");
					} else {
						tv_vip_level_name.setText("普通会员");
					}
				} else {
					tv_vip_level_name.setText("普通会员");
				}
				// The literal string "null" is treated like an empty date; in both cases today's
				// date in yyyy-MM-dd form is shown and passed on as end_time.
				if (vip_info.getString("end_time").length() > 0
						&& !vip_info.getString("end_time").equals("null")
						&& vip_info.getString("end_time") != null) {
					Log.e(TAG, "==========" + vip_info.getString("end_time"));
					end_time = (String) vip_info.get("end_time");
				} else {
					Log.e(TAG, "==========" + vip_info.getString("end_time"));
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();
					end_time = format.format(new Date());

				}
				tv_vip_end_time.setText(end_time);
				// Progress is credits scaled to 0..1000 of the level score with integer division,
				// e.g. credits 300 and score 1200 give 300*1000/1200 = 250, a quarter bar. A score
				// of 0 skips the update. Only JSONException is caught, so non-numeric credits or
				// score throw NumberFormatException out of this method.
				pb_vip.setMax(1000);
				int levelScore = Integer.valueOf(myLevel_raters);
				if (levelScore != 0) {
					pb_vip.setProgress((Integer.valueOf(myIntegral)) * 1000
							/ levelScore);
				}

				// An empty cover picks a built-in head by sex: "女" gets the female drawable and
				// anything else the male one; otherwise the URL is loaded through initHead.
				if ("".equals(myHeadPic)) {
					// 判断性别
					if (mySex.equals("女"))
						iv_head.setImageResource(R.drawable.womanmm);
					else
						iv_head.setImageResource(R.drawable.mannan);
				} else
					initHead(myHeadPic);
			} else {
				Toast.makeText(MyVipActivity.this, "获取vip信息失败", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			// A parse failure is reported with the same toast as a status other than 1.
			e.printStackTrace();
			Log.e(TAG, "json转换数据失败");
			Toast.makeText(MyVipActivity.this, "获取vip信息失败", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
