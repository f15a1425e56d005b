/*
 * Second step of phone-based password recovery: the user types a new password twice, and a valid
 * pair is sent, hashed with Crypto.md5, together with the phone number handed over by the previous
 * screen. The request goes through LoginRegistImplement, and its reply comes back on mHandler as a
 * String tagged UPDATE_PASSWORD. That reply is parsed as JSON: a status of 1 opens
 * ForgetPasswordTelThirdActivity and closes this screen, and the server's message is shown in
 * either case.
 */
package com.zallelin.LoginRegistration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallelin.R;

import io.vov.vitamio.utils.Crypto;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户利用手机号码找回密码,验证短信后的界面
 */
public class ForgetPasswordTelSecActivity extends Activity implements View.OnClickListener {

	// 标识
	private static final int UPDATE_PASSWORD = 100;

	// 变量
	private String newPassword;
	private String confirmNewPassword;
	private String phoneNo;

	// 值对象
	private LoginRegistImplement loginRegistImplement;

	// 控件
	private EditText et_new_password;
	private EditText et_confirm_new_password;
	private Button bn_submit;
	private ImageView iv_back;

	/**
	 * This handler is bound to the looper of the main thread, where the activity is created. It
	 * expects msg.what to equal the code passed with the request and msg.obj to hold the reply
	 * body as a String; any other code falls to the default branch and is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PASSWORD:
				updatePasswordByPhoneNumberResult((String) msg.obj);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			this.finish();
			break;
		case R.id.bn_submit:// 提交新密码
			requestUpdatePasswordByPhoneNumber();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forget_password_tel_sec);

		// The launching intent must carry a "phone_number" extra; if the intent has no extras at
		// all, getExtras() returns null and this line throws.
		phoneNo = (String) getIntent().getExtras().get("phone_number");
		// 获取控件的id
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bn_submit = (Button) findViewById(R.id.bn_submit);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_confirm_new_password = (EditText) findViewById(R.id.et_confirm_new_password);

		// 设置点击事件
		iv_back.setOnClickListener(this);
		bn_submit.setOnClickListener(this);

		loginRegistImplement = new LoginRegistImplement();
	}

	/**
	 * 根据手机号码更新用户密码
	 */
	void requestUpdatePasswordByPhoneNumber() {
		newPassword = et_new_password.getText().toString();
		confirmNewPassword = et_confirm_new_password.getText().toString();

		if (validatePassword()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone_number", phoneNo);
			map.put("password", Crypto.md5(newPassword));
			loginRegistImplement.updatePasswordByPhoneNumber(this, mHandler,
					LoginRegistUrlPath.UPDATE_PASSWORD_BY_PHONE_NUMBER, map,
					UPDATE_PASSWORD);
		}
	}

	/**
	 * 解析根据手机号码更新用户的返回值
	 * @param string
	 */
	void updatePasswordByPhoneNumberResult(String string) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(string);
			JSONObject jsonObject2 = (JSONObject) jsonObject.get("result");
			Integer status = (Integer) jsonObject2.get("status");
			String message = (String) jsonObject2.get("message");
			// Unboxes status; any value other than 1 leaves the user here to try again, but the
			// server's message is still shown below.
			if (status == 1) {
				startActivity(new Intent(this,
						ForgetPasswordTelThirdActivity.class));
				this.finish();
			}
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not JSON, or that lacks result, status or message, ends up here and
			// gets a generic failure toast.
			Toast.makeText(this, "密码修改失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 验证输入密码格式
	 * @return true 密码验证通过(符合规则条件)
	 */
	boolean validatePassword() {
		// Checks run in order and only the first failing one shows a toast; for example "abc 12"
		// passes both emptiness checks but fails the 6-16 non-whitespace pattern.
		boolean flag = false;
		if ("".equals(newPassword)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else if ("".equals(confirmNewPassword)) {
			Toast.makeText(this, "请输入确认新密码", Toast.LENGTH_SHORT).show();
		} else if (!Pattern.matches("\\S{6,16}", newPassword)) {
			Toast.makeText(this, "密码长度应是6-16位,不能包含空格", Toast.LENGTH_SHORT)
					.show();
		} else if (!Pattern.matches("^[^(\\\\|/|'|\")]*$", newPassword)) {
			Toast.makeText(this, "密码不能包含敏感字符", Toast.LENGTH_SHORT).show();
		} else if (!newPassword.equals(confirmNewPassword)) {
			Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

}
