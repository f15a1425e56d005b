package com.zallelin.LoginRegistration;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.R;

/**
 * 服务条款
 * 
 * The terms are the text of login_term_service_activity; the return arrow closes the page.
 */
public class TermOfServiceActivity extends Activity implements
		View.OnClickListener {

	// 控件
	private ImageView iv_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_term_service_activity);

		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			this.finish();
			break;

		default:
			break;
		}
	}

}
