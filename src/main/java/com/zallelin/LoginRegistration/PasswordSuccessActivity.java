/*
 * Closing screen after a password change: its one button asks ActivityManagerApplication to
 * destroy three earlier screens by name, then clears that helper's map, then finishes itself.
 */
package com.zallelin.LoginRegistration;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zallelin.R;
import com.zallelin.util.ActivityManagerApplication;

import java.util.ArrayList;
import java.util.List;

public class PasswordSuccessActivity extends Activity implements
		View.OnClickListener {

	// 控件
	private Button bt_end;

	// 变量
	private List<String> atlist;
	private static final String TAG = PasswordSuccessActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_password_success_activity);

		initViews();
	}

	private void initViews() {

		messageQueue();

		bt_end = (Button) findViewById(R.id.bt_end);
		bt_end.setOnClickListener(this);
	}

	/**
	 * Each string is passed unchanged to destoryActivity, one call per entry, in the order added
	 * here.
	 */
	private void messageQueue() {
		atlist = new ArrayList<String>();
		atlist.add("PhoneGetBackActivity");
		atlist.add("ForgetPasswordActivity");
		atlist.add("SetPasswordActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_end:
			for (String activityName : atlist) {
				ActivityManagerApplication.destoryActivity(activityName);
			}
			// clearMap runs only after all three named screens have been handled, and this screen
			// finishes last.
			ActivityManagerApplication.clearMap();
			finish();
			break;

		default:
			break;
		}
	}

}
