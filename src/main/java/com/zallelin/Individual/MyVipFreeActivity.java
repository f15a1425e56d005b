/*
 * Shows whether a phone number and an email are bound, using the tel and email extras of the
 * launching intent, and opens the matching binding screen when one is missing. initData must run
 * before initViews, because initViews picks each mark image from those two fields. While the
 * activity lives, a receiver registered for the "100" action updates the fields and the marks.
 * onDestroy unregisters it.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallelin.R;

/**
 * 领取会员页面
 *
 */
public class MyVipFreeActivity extends Activity implements View.OnClickListener{

	private ImageView iv_back;				//返回按钮
	private LinearLayout ll_binding_mobile; //绑定手机布局按钮
	private LinearLayout ll_binding_email;  //绑定邮箱布局按钮
	/**
	 * Null and empty both count as not bound, and every check in this class treats the two alike.
	 */
	private String tel;						//手机号
	private String email;					//邮箱
	private ImageView iv_is_get_mobile;		//手机是否绑定标记
	private ImageView iv_is_get_email;		//邮箱是否绑定标记

	private static final String TAG = "MyVipActivity";

	//将数据 赋值到控件和变量中
	void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_binding_mobile = (LinearLayout) findViewById(R.id.ll_binding_mobile);
		ll_binding_email = (LinearLayout) findViewById(R.id.ll_binding_email);
		iv_is_get_mobile = (ImageView) findViewById(R.id.iv_is_get_mobile);
		iv_is_get_email = (ImageView) findViewById(R.id.iv_is_get_email);

		iv_back.setOnClickListener(this);
		ll_binding_mobile.setOnClickListener(this);
		ll_binding_email.setOnClickListener(this);

		if(!"".equals(tel) && tel != null){
			iv_is_get_mobile.setImageResource(R.drawable.my_honor_get);
		}else{
			iv_is_get_mobile.setImageResource(R.drawable.my_honor_get_not);
		}

		if(!"".equals(email) && email != null){
			iv_is_get_email.setImageResource(R.drawable.my_honor_get);
		}else {
			iv_is_get_email.setImageResource(R.drawable.my_honor_get_not);
		}
	}

	//接收绑定后返回的广播
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The marks are only ever switched to bound here, never back.
			tel = intent.hasExtra("phone_num") ? (String) intent.getExtras().get("phone_num") : tel;
			if(!"".equals(tel) && tel != null){
				iv_is_get_mobile.setImageResource(R.drawable.my_honor_get);
			}
			email = intent.hasExtra("email") ? (String) intent.getExtras().get("email") : email;
			if(!"".equals(email) && email != null){
				iv_is_get_email.setImageResource(R.drawable.my_honor_get);
			}
		}
	};

	//接收intent传过来的值
	void initData() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("100");//只有持有相同的action的接受者才能接收此广播
		// The receiver is registered once per onCreate and stays registered until onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);

		Intent intent = getIntent();
		// getExtras() is read without a null check, so the launching intent must carry extras. A
		// missing key just gives null, which shows as not bound.
		tel = (String) intent.getExtras().get("tel");
		email = (String) intent.getExtras().get("email");
	}

	//点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_binding_mobile://绑定手机
			if("".equals(tel) || tel == null){//未绑定进这里
				// No extras are passed to the phone screen; tel here only decides whether to open
				// it or show the toast.
				startActivity(new Intent(MyVipFreeActivity.this, SetPhoneFirstActivity.class));
			}else{
				Toast.makeText(MyVipFreeActivity.this, "您已经绑定过手机", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ll_binding_email://绑定邮箱
			if("".equals(email) || email == null){//未绑定进这里
				Intent intent = new Intent(MyVipFreeActivity.this, SetEmailActivity.class);
				intent.putExtra("email", "");
				startActivity(intent);
			}else{
				Toast.makeText(MyVipFreeActivity.this, "您已经绑定过邮箱", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_back://返回
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vip_free);
		// initData fills tel and email before initViews uses them to pick the mark images. With
		// the two calls swapped, both marks would show as not bound.
		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		//注销广播
		unregisterReceiver(broadcastReceiver);
		// Unregistering before super.onDestroy pairs with the single registration made in
		// initData.
		super.onDestroy();
	}
}
