/*
 * Runs the same two-step phone change as SetPhoneFirstActivity: validate the number, send a
 * locally generated SMS code, check the typed code and number against the last send, then post a
 * "tel" update. It also closes itself on a broadcast: while registered, any intent with action
 * "204" finishes the activity. A successful update opens SetPhoneSuccessActivity with the new
 * number. A successful send starts no countdown on the button here.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallelin.LoginRegistration.LoginRegistImplement;
import com.zallelin.LoginRegistration.LoginRegistInterface;
import com.zallelin.LoginRegistration.LoginRegistUrlPath;
import com.zallelin.R;
import com.zallelin.util.Utils;

import io.vov.vitamio.utils.Crypto;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPhoneNewActivity extends Activity implements
		View.OnClickListener {
	private LoginRegistInterface loginRegistImplement;
	private IndividualInterface individualImplement;
	private Map<String, String> map;
	private static final int SMS_CODE = 100;
	private static final int UPDATE_USER_INFO = 101;
	private static final String TAG = "SetPhoneNewActivity";
	private Button bn_sms_code;
	private Button bn_submit;
	private EditText et_phone_num;
	private EditText et_sms_code;
	private ImageView iv_back;
	/**
	 * Code and number from the last validated send; both stay null until the first send, so a
	 * submit before any send fails the code check.
	 */
	private String randomSmsCode;
	private String smsPhoneNo;

	private SharedPreferences sp;

	private String phoneNo;
	private String smsCode;
	private String userId;

	/**
	 * Dispatches by what to the matching result method, with the raw response text in obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SMS_CODE:
				resultSendSmsCode((String) msg.obj);
				break;
			case UPDATE_USER_INFO:
				updateUserInfoResult((String) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 接收广播，关闭活动 **/
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_set_phone_new);
		initViews();
		initData();

	}

	// 初始化视图
	void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_sms_code = (EditText) findViewById(R.id.et_sms_code);
		bn_sms_code = (Button) findViewById(R.id.bn_sms_code);
		bn_submit = (Button) findViewById(R.id.bn_submit);
		iv_back.setOnClickListener(this);
		bn_sms_code.setOnClickListener(this);
		bn_submit.setOnClickListener(this);
	}

	// 初始参数和服务类
	void initData() {
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");

		loginRegistImplement = new LoginRegistImplement();
		individualImplement = new IndividualImplement();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bn_sms_code:
			requestSendSmsCode();
			break;
		case R.id.bn_submit:
			requestUpdateUserInfo();
			break;

		default:
			break;
		}
	}

	// 请求发送短信验证码
	void requestSendSmsCode() {
		phoneNo = et_phone_num.getText().toString();
		if (validatePhone()) {
			// Stored before the request goes out so registValidate can compare the typed code
			// locally.
			randomSmsCode = Utils.getRandom6() + "";
			smsPhoneNo = phoneNo;
			map = new HashMap<String, String>();
			map.put("account", "YOUR_SMS_ACCOUNT");
			// The password is sent as the Crypto.md5 digest of the account password.
			map.put("password", Crypto.md5("YOUR_SMS_PASSWORD"));
			map.put("mobile", phoneNo);
			map.put("content", "您的验证码是：" + randomSmsCode + "。请不要把验证码泄露给其他人。");

			loginRegistImplement.getSmsVerifyCode(SetPhoneNewActivity.this,
					mHandler, LoginRegistUrlPath.SMS_CODE_URL, map, SMS_CODE);

		}
	}

	// 获取短信验证码结果
	void resultSendSmsCode(String response) {
		// Stays null on a parse error, so the return below stops after the failure toast.
		Document document = null;
		try {
			document = DocumentHelper.parseText(response);
		} catch (DocumentException e) {
			e.printStackTrace();
			Toast.makeText(SetPhoneNewActivity.this, "获取短信验证码失败，请重试",
					Toast.LENGTH_SHORT).show();
		}
		if (document == null) {
			return;
		}
		Element rootElement = document.getRootElement();
		String code = rootElement.elementText("code");
		String msg = rootElement.elementText("msg");
		rootElement.elementText("smsid");

		// XML reply: code "2" shows the success toast, "4085" shows the service's msg, and any
		// other or missing code shows the generic failure toast.
		if ("2".equals(code)) {
			Toast.makeText(SetPhoneNewActivity.this, "提交成功",
					Toast.LENGTH_SHORT).show();
		} else if ("4085".equals(code)) {
			Toast.makeText(SetPhoneNewActivity.this, msg, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(SetPhoneNewActivity.this, "获取短信验证码失败，请重试",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 请求修改手机号
	void requestUpdateUserInfo() {
		phoneNo = et_phone_num.getText().toString();
		smsCode = et_sms_code.getText().toString();
		if (registValidate()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", userId);
			params.put("field", "tel");
			params.put("value", phoneNo);
			individualImplement.updateUserInfo(SetPhoneNewActivity.this,
					mHandler, IndividualUrlPath.UPDATE_USER_IFNO_URL, params,
					UPDATE_USER_INFO);
		}
	}

	// 获取修改手机号返回结果
	void updateUserInfoResult(String response) {
		try {
			JSONObject o;
			// Expects "result" with an integer status and a string message; non-JSON or missing
			// keys go to the catch and show the change-failed toast.
			o = (JSONObject) new JSONObject(response).get("result");
			Integer status = (Integer) o.get("status");
			String message = (String) o.get("message");
			// Any status other than 1 shows the server message and leaves the screen open.
			if (status == 1) {
				Intent intent = new Intent(SetPhoneNewActivity.this,
						SetPhoneSuccessActivity.class);
				intent.putExtra("phone_num", phoneNo);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(SetPhoneNewActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(SetPhoneNewActivity.this, "修改手机号失败，请重试",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 判断手机号是否符合规则
	public boolean isMobileNO(String phone) {
		// Needs 11 characters starting with 1: "13812345678" matches, "12812345678" fails on the
		// second character, and 10 digits fail on length.
		String p = "^1[3|4|5|7|8][0-9]\\d{8}$";
		Pattern pattern = Pattern.compile(p);
		Matcher m = pattern.matcher(phone);
		return m.matches();
	}

	// 注册验证
	private boolean registValidate() {
		boolean flag = false;
		if (validatePhone()) {
			// A missing send leaves randomSmsCode null, so equals is false and the wrong-code
			// toast shows. Changing the number after sending also fails here, since phoneNo must
			// equal smsPhoneNo.
			if (smsCode.equals("")) {
				Toast.makeText(SetPhoneNewActivity.this, "请输入验证码",
						Toast.LENGTH_SHORT).show();
			} else if (!smsCode.equals(randomSmsCode) || !phoneNo.equals(smsPhoneNo)) {
				Toast.makeText(SetPhoneNewActivity.this, "短信验证码不正确",
						Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}
		}
		return flag;
	}

	// 验证手机号码
	public boolean validatePhone() {
		boolean flag = false;
		// The input is not trimmed, so surrounding spaces make the pattern check fail.
		if (phoneNo.equals("")) {
			Toast.makeText(SetPhoneNewActivity.this, "请输入手机号",
					Toast.LENGTH_SHORT).show();
		} else if (!isMobileNO(phoneNo)) {
			Toast.makeText(SetPhoneNewActivity.this, "手机号不正确",
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onResume, so the receiver stops finishing this
		// activity once it is destroyed.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts with this action reach broadcastReceiver.
		intentFilter.addAction("204");
		registerReceiver(broadcastReceiver, intentFilter);
		super.onResume();
	}
}
