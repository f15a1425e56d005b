/*
 * Lets the user open, renew or upgrade a VIP level and hands the choice to MyVipStepFirstActivity.
 * initData reads vip_level from the intent and requests the level prices (USER_INFO). When a
 * user_id is stored in the login preferences, it also requests the user's info (COMMON_USER_INFO),
 * and mHandler routes each reply by its what code. initViews sets button text, colours and
 * listeners from the initial vipLevel. The price reply fills vipList, the user-info reply sets
 * end_time and replaces vipLevel, and button clicks read all three, so they depend on those
 * replies having arrived.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 开通 VIP
 */
public class MyVipOpenActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;				//返回按钮
	private TextView tv_vip_level;			//VIP 等级说明
	private TextView tv_price_sale1;		//促销价1
	private TextView tv_price_sale2;		//促销价2
	private TextView tv_price1;				//原价V1
	private TextView tv_price2;				//原价V2
	private Button bn_vip_a;				//V1按钮
	private Button bn_vip_b;				//V2按钮
	private Button bn_vip_c;				//C按钮
	private Button bn_vip_d;				//D按钮

	private static final String TAG = "MyVipOpenActivity";
	private static final int USER_INFO = 101;	//vip信息消息标识
	public static final int COMMON_USER_INFO = 102;
	private IndividualInterface individualImpl;
	private ArrayList<Map<String, String>> vipList = new ArrayList<>();

	private SharedPreferences sp;			    //登录信息sp
	private String userId;						//用户id

	/**
	 * Starts as the vip_level extra. A successful user-info reply replaces it with new_vip_level,
	 * which then drives typecode in onClick but not the listeners already set.
	 */
	private String vipLevel;					//之前vip等级
	/**
	 * Stays null unless the clicked button's branch assigns it; C and D never set it.
	 */
	private String typecode;                    //当前vip等级值code
	/**
	 * Null until the user-info reply arrives. It then holds the server value, or today's date as
	 * yyyy-MM-dd when the server gives none.
	 */
	private String end_time;					//vip结束时间

	//读取用户信息，获取当前vip等级
	void initData() {

		//接收传过来的vip等级
		Intent intent = getIntent();
		// getExtras() must be non-null. A missing vip_level gives null, and because null is not
		// equal to "", every level check in initViews runs and none matches, so only back and the
		// level link get listeners.
		vipLevel = (String) intent.getExtras().get("vip_level");

		individualImpl = new IndividualImplement();
		individualImpl.findLanguageList(this, mHandler, IndividualUrlPath.GETVIPTYPE, USER_INFO);

		//获取登陆信息
		sp = getSharedPreferences("login", MODE_PRIVATE);
		// The empty default means no stored login, which skips the user-info request below.
		userId=sp.getString("user_id", "");

		//读取用户信息
		if(!"".equals(userId)){
			String url =  IndividualUrlPath.USER_INFO_URL;
			Map<String, String> params = new HashMap<>();
			params.put("user_id", userId);
			individualImpl.userInfo(MyVipOpenActivity.this, mHandler, url, params, COMMON_USER_INFO);
		}
	}

	//判断等级，是续费还是升级
	void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_vip_level = (TextView) findViewById(R.id.tv_vip_level);
		tv_price_sale1 = (TextView) findViewById(R.id.tv_price_sale1);
		tv_price_sale2 = (TextView) findViewById(R.id.tv_price_sale2);
		tv_price1 = (TextView) findViewById(R.id.tv_price1);
		tv_price2 = (TextView) findViewById(R.id.tv_price2);
		bn_vip_a = (Button) findViewById(R.id.bn_vip_a);
		bn_vip_b = (Button) findViewById(R.id.bn_vip_b);
		bn_vip_c = (Button) findViewById(R.id.bn_vip_c);
		bn_vip_d = (Button) findViewById(R.id.bn_vip_d);



		// Levels "0" and "1" enable all four buttons. Level "2" leaves bn_vip_a without a listener
		// and gives it a different background. Any other value, such as "3", enables none of the
		// four.
		if(!"".equals(vipLevel)){
			if("0".equals(vipLevel)){//非VIP
				bn_vip_a.setBackgroundColor(Color.parseColor("#4eaee5"));
				bn_vip_b.setBackgroundColor(Color.parseColor("#4eaee5"));
				bn_vip_c.setBackgroundColor(Color.parseColor("#4eaee5"));
				bn_vip_d.setBackgroundColor(Color.parseColor("#4eaee5"));

				bn_vip_a.setOnClickListener(this);
				bn_vip_b.setOnClickListener(this);
				bn_vip_c.setOnClickListener(this);
				bn_vip_d.setOnClickListener(this);
			}
			if("1".equals(vipLevel)){//V1
				// For level 1, A is labelled renew and B upgrade.
				bn_vip_a.setText("续费");
				bn_vip_b.setText("升级");
				bn_vip_a.setBackgroundColor(Color.parseColor("#4eaee5"));
				bn_vip_b.setBackgroundColor(Color.parseColor("#4eaee5"));
				bn_vip_c.setBackgroundColor(Color.parseColor("#4eaee5"));
				bn_vip_d.setBackgroundColor(Color.parseColor("#4eaee5"));

				bn_vip_a.setOnClickListener(this);
				bn_vip_b.setOnClickListener(this);
				bn_vip_c.setOnClickListener(this);
				bn_vip_d.setOnClickListener(this);
			}
			if("2".equals(vipLevel)){//V2
				bn_vip_b.setText("续费");
				bn_vip_a.setBackgroundColor(Color.parseColor("#CCCCCC"));
				bn_vip_b.setBackgroundColor(Color.parseColor("#4eaee5"));
				bn_vip_c.setBackgroundColor(Color.parseColor("#4eaee5"));
				bn_vip_d.setBackgroundColor(Color.parseColor("#4eaee5"));

				bn_vip_b.setOnClickListener(this);
				bn_vip_c.setOnClickListener(this);
				bn_vip_d.setOnClickListener(this);
			}
		}
		iv_back.setOnClickListener(this);
		tv_vip_level.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.iv_back://返回上一个页面
			finish();
			break;
		case R.id.tv_vip_level://vip等级说明
			startActivity(new Intent(MyVipOpenActivity.this, MyVipLevelActivity.class));
			break;

		case R.id.bn_vip_a://开通V1按钮
			// Maps the current level to a typecode for V1: level "0" gives "1" and level "1" gives
			// "2". Any other level leaves typecode unchanged.
			if(!"".equals(vipLevel)){
				if("0".equals(vipLevel)){
					typecode = "1";
				}
				if("1".equals(vipLevel)){
					typecode = "2";
				}
			}

			//跳转的下一个页面
			intent = new Intent(MyVipOpenActivity.this, MyVipStepFirstActivity.class);
			intent.putExtra("level_name", "V1");
			// Requires the price reply to have filled vipList with at least one entry.
			intent.putExtra("price_sale",vipList.get(0).get("price_sale"));
			intent.putExtra("typecode", typecode);
			intent.putExtra("end_time", end_time);
			startActivity(intent);
			// The screen closes after starting the next step, unlike C and D, which leave it open.
			finish();
			break;

		case R.id.bn_vip_b://开通V2按钮
			// For V2, level "0" gives "1", "1" gives "3" and "2" gives "2".
			if(!"".equals(vipLevel)){
				if("0".equals(vipLevel)){
					typecode = "1";
				}
				if("1".equals(vipLevel)){
					typecode = "3";
				}
				if("2".equals(vipLevel)){
					typecode = "2";
				}
			}

			//跳转的下一个页面
			intent = new Intent(MyVipOpenActivity.this, MyVipStepFirstActivity.class);
			intent.putExtra("level_name", "V2");
			// Requires at least two entries in vipList.
			intent.putExtra("price_sale",vipList.get(1).get("price_sale")+"");
			intent.putExtra("typecode", typecode);
			intent.putExtra("end_time", end_time);
			startActivity(intent);
			finish();
			break;
		case R.id.bn_vip_c://开通 C按钮
			// C and D pass only level_name, with no price, typecode or end_time.
			intent = new Intent(MyVipOpenActivity.this, MyVipStepFirstActivity.class);
			intent.putExtra("level_name", "C");
			startActivity(intent);
			break;
		case R.id.bn_vip_d://开通D按钮
			intent = new Intent(MyVipOpenActivity.this, MyVipStepFirstActivity.class);
			intent.putExtra("level_name", "D");
			startActivity(intent);
			break;


		}
	}

	//界面加载前调用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vip_open);
		initData();
		initViews();
	}

	//解析vip等级信息
	void userInfoResult(String jsonStr){
		JSONArray jsonArr;
		try {
			jsonArr = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject ljs = (JSONObject) jsonArr.get(i);
				Map<String, String> lmap = new HashMap<String, String>();
				lmap.put("level_name", ljs.getString("level_name"));
				lmap.put("price", ljs.getString("price"));
				lmap.put("price_sale", ljs.getString("price_sale"));
				vipList.add(lmap);
			}
			// Sale prices are shown as bare numbers. The original-price line is blank when it
			// matches the sale price: for example, 98/98 gives " ", while 98/68 gives 原价￥98元/年
			// under 68.
			tv_price_sale1.setText(vipList.get(0).get("price_sale"));
			tv_price_sale2.setText(vipList.get(1).get("price_sale"));

			if(vipList.get(0).get("price_sale").equals(vipList.get(0).get("price"))){
				tv_price1.setText(" ");
			}else{
				tv_price1.setText("原价￥" + vipList.get(0).get("price")+"元/年");
			}
			if(vipList.get(1).get("price_sale").equals(vipList.get(1).get("price"))){
				tv_price2.setText(" ");
			}else{
				tv_price2.setText("原价￥" + vipList.get(1).get("price")+"元/年");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private Handler mHandler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case USER_INFO:
					if(msg.obj != null){
						String result = (String) msg.obj;
						userInfoResult(result);
					}else {
						Toast.makeText(MyVipOpenActivity.this, "获取vip信息失败", Toast.LENGTH_SHORT).show();
					}

					break;
				case COMMON_USER_INFO:
					try {
						// A reply that is not the expected JSON, or that lacks result, status,
						// data or vip_info, is caught as JSONException, and end_time and vipLevel
						// stay as they were.
						JSONObject jsonObj = new JSONObject((String) msg.obj);
						JSONObject jsonObject = (JSONObject) jsonObj.get("result");
						// status is read as a JSON integer, and 1 means success.
						if ((int) jsonObject.get("status") == 1) {
							JSONObject data = (JSONObject) jsonObject.get("data");
							JSONObject userObject = (JSONObject) data.get("vip_info");

							// end_time counts as present only when it is non-empty and not the
							// literal text "null".
							if(userObject.getString("end_time").length() > 0 && !userObject.getString("end_time").equals("null") && !(userObject.getString("end_time") == null)){
								Log.e("MyVipOpenActivity", "==========" + userObject.getString("end_time"));
								end_time = (String) userObject.get("end_time");
							}else{
								Log.e("MyVipOpenActivity", "==========" + userObject.getString("end_time"));
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
								final Calendar c = Calendar.getInstance();
								// Falls back to the current date, formatted with the device's
								// default time zone.
								end_time = formatter.format(new Date());
							}
							//VIP等级更新;
							vipLevel = (String) data.get("new_vip_level");
							// Saved under new_vip_level in the login preferences; commit writes
							// synchronously.
							sp.edit().putString("new_vip_level", vipLevel).commit();
						} else {
							Toast.makeText(MyVipOpenActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}

			super.handleMessage(msg);
		}
	};


}
