/*
 * Shows the original and sale prices of two VIP levels. initViews binds the views and then asks
 * IndividualImplement to fetch GETVIPTYPE, handing it mHandler and the USER_INFO code. The handler
 * passes the returned string to userInfoResult, which parses a JSON array into vipList and writes
 * the first two entries into the price views. Both clickable views simply close the screen.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVipLevelActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;				//返回按钮
	private TextView tv_vip_open;			//立即开通
	private TextView tv_price1;				//原价1
	private TextView tv_price2;				//原价2
	private TextView tv_price_sale1;		//促销价1
	private TextView tv_price_sale2;		//促销价2
	private IndividualInterface individualImpl;
	/**
	 * Entries are filled in response order, and entries 0 and 1 feed the first and second price
	 * rows. The list is never cleared, so a second response appends and the rows still come from
	 * the first.
	 */
	private ArrayList<Map<String, String>> vipList = new ArrayList<>();

	private static final String TAG = "MyVipLevelActivity";
	private static final int USER_INFO = 101;	//vip信息消息标识

	//控件赋值
	void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_vip_open = (TextView) findViewById(R.id.tv_vip_open);
		tv_price1 = (TextView) findViewById(R.id.tv_price1);
		tv_price2 = (TextView) findViewById(R.id.tv_price2);
		tv_price_sale1 = (TextView) findViewById(R.id.tv_price_sale1);
		tv_price_sale2 = (TextView) findViewById(R.id.tv_price_sale2);

		iv_back.setOnClickListener(this);
		tv_vip_open.setOnClickListener(this);
		individualImpl = new IndividualImplement();
		// The views are bound before this call, so userInfoResult can write to them whenever the
		// result is handed back.
		individualImpl.findLanguageList(this, mHandler, IndividualUrlPath.GETVIPTYPE, USER_INFO);

	}

	//点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back://返回上一个页面
			finish();
			break;
		case R.id.tv_vip_open://开通vip按钮点击事件
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vip_level);
		initViews();
	}

	//解析接口返回的vip价格信息
	void userInfoResult(String jsonStr) {
		JSONArray jsonArr;
		try {
			jsonArr = new JSONArray(jsonStr);
			Log.e("yyy","array========"+jsonStr);
			// Each element must be an object with price and price_sale. A missing key throws
			// JSONException, which skips the rest, including the price views.
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject ljs = (JSONObject) jsonArr.get(i);
				Map<String, String> lmap = new HashMap<String, String>();
				lmap.put("price", ljs.getString("price"));
				lmap.put("price_sale", ljs.getString("price_sale"));
				vipList.add(lmap);
			}

			// Only entries 0 and 1 are read, so the array must hold at least two; any further
			// entries stay in vipList unused.
			String price_1=vipList.get(0).get("price");
			String price_sale_1=vipList.get(0).get("price_sale");
			String price_2=vipList.get(1).get("price");
			String price_sale_2=vipList.get(1).get("price_sale");

			// Prices are compared as exact strings. For example, "98" and "98" show 98元/年 with ——
			// in the sale slot, while "98" and "68" show both amounts with 元/年.
			if(price_1.equals(price_sale_1)){
				tv_price1.setText(price_1+"元/年");
				tv_price_sale1.setText("——");
			}else{
				tv_price1.setText(price_1+"元/年");
				tv_price_sale1.setText(price_sale_1+"元/年");
			}
			if(price_2.equals(price_sale_2)){
				tv_price2.setText(price_2+"元/年");
				tv_price_sale2.setText("——");
			}else{
				tv_price2.setText(price_2+"元/年");
				tv_price_sale2.setText(price_sale_2+"元/年");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	//接收接口返回的结果信息
	private Handler mHandler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case USER_INFO://获取到vip信息
					// A null obj is taken as a failed request and only shows a toast, and the
					// price views keep their layout text.
					if(msg.obj != null){
						String result = (String) msg.obj;
						userInfoResult(result);
					}else {
						Toast.makeText(MyVipLevelActivity.this, "获取vip信息失败", Toast.LENGTH_SHORT).show();
					}

					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
}
