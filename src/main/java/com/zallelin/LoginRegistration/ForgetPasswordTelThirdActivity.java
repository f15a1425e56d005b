/*
 * Final step of phone password recovery: the only button sends a broadcast with the action "205"
 * and closes this screen.
 */
package com.zallelin.LoginRegistration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zallelin.R;

/**
 * 用户利用手机号码找回密码,验证新密码后的界面
 * 
 */
public class ForgetPasswordTelThirdActivity extends Activity implements
		View.OnClickListener {

	// 控件
	private Button bn_go_login;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_go_login:// 返回登录界面
			// Any receiver registered for the action string "205" gets this intent; no extras are
			// attached to it.
			sendBroadcast(new Intent("205"));
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forget_password_tel_third);

		bn_go_login = (Button) findViewById(R.id.bn_go_login);

		bn_go_login.setOnClickListener(this);
	}

}
