package com.zallelin.LoginRegistration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zallelin.R;

/**
 * 注册成功界面
 * 
 * Shown by RegisterActivity after the server accepts the new account (no extras). Registering
 * does not log in, so the button leads to the login page.
 */
public class RegisterSuccessActivity extends Activity implements
		View.OnClickListener {

	// 控件
	private ImageView iv_return;
	private Button bn_go_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register_success_activity);

		iv_return = (ImageView) findViewById(R.id.iv_return);
		bn_go_login = (Button) findViewById(R.id.bn_go_login);

		iv_return.setOnClickListener(this);
		bn_go_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			this.finish();
			break;
		case R.id.bn_go_login:// 去登录
			startActivity(new Intent(this, EnterActivity.class));
			this.finish();
			break;

		default:
			break;
		}
	}

}
