/*
 * Registration by phone number: the user requests a verification code, which the app generates
 * itself with Utils.getRandom6, keeps in randomSmsCode and sends inside an SMS text through the
 * SMS gateway URL. The gateway answers in XML, which resultSendSmsCode parses, and a success
 * starts a 60-second countdown on the code button. Registering first checks the phone, the
 * password and the typed code against randomSmsCode, then posts the phone and the Crypto.md5 hash
 * of the password. The JSON reply decides whether RegisterSuccessActivity opens, and both replies
 * arrive on mHandler keyed by SMS_CODE or REGIST.
 */
package com.zallelin.LoginRegistration;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.R;
import com.zallelin.util.CountDownTimerUtils;
import com.zallelin.util.Logger;
import com.zallelin.util.Utils;

import io.vov.vitamio.utils.Crypto;

import java.io.StringReader;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	// 标识
	public static final int SMS_CODE = 101;
	public static final int REGIST = 102;
	public static final int REGIST_FAIL = 103;

	// 变量
	private String username;
	private String password;
	private String smsCode;
	private String message;

	/**
	 * Shared by both requests and replaced with a new map each time, so it holds either the SMS
	 * fields or the registration fields, never both.
	 */
	private HashMap<String, String> map;
	// 值对象
	private LoginRegistImplement loginRegistImplement;

	// 控件
	private Button bn_immediateRegistration;
	private Button bn_sms_code;
	private ImageView iv_return;
	private TextView tv_enter;
	private TextView tv_termOfService;
	private EditText et_phone_num;
	private EditText et_sms_code;
	private EditText et_password;

	// 变量
	private static String randomSmsCode;
	private static final String TAG = "RegisterActivity";

	// 接收短信的广播
	private static final String ACTION_SMS = "android.provider.Telephony.SMS_RECEIVED";

	private MySmsReceiver myReceiver;

	/**
	 * For both handled codes this casts msg.obj to String, so whatever posts SMS_CODE or REGIST
	 * must put the raw reply body there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SMS_CODE:
				resultSendSmsCode((String) msg.obj);
				break;
			case REGIST:
				resultRegister((String) msg.obj);
				break;
			case REGIST_FAIL:

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	// 返回，服务条款，验证码，立即注册
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			this.finish();
			break;
		case R.id.tv_termOfService:
			startActivity(new Intent(this, TermOfServiceActivity.class));
			break;
		case R.id.bn_sms_code:
			requestSendSmsCode();
			break;
		case R.id.tv_enter:
			startActivity(new Intent(this, EnterActivity.class));
			this.finish();
			break;
		case R.id.bn_immediateRegistration:
			requestRegister();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_register_activity);
		initViews();
		initData();
	}

	private void initData() {

		loginRegistImplement = new LoginRegistImplement();
	}

	private void initViews() {

		iv_return = (ImageView) findViewById(R.id.iv_return);
		tv_enter = (TextView) findViewById(R.id.tv_enter);
		tv_termOfService = (TextView) findViewById(R.id.tv_termOfService);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_sms_code = (EditText) findViewById(R.id.et_sms_code);
		et_password = (EditText) findViewById(R.id.et_password);
		bn_immediateRegistration = (Button) findViewById(R.id.bn_immediateRegistration);
		bn_sms_code = (Button) findViewById(R.id.bn_sms_code);

		iv_return.setOnClickListener(this);
		tv_enter.setOnClickListener(this);
		tv_termOfService.setOnClickListener(this);
		bn_immediateRegistration.setOnClickListener(this);
		bn_sms_code.setOnClickListener(this);
	}

	/**
	 * Reads the fields that requestRegister has just copied from the views; validatePhone shows
	 * its own toast, so a bad phone number produces exactly one toast. The typed code must equal
	 * the one generated last: typing "123456" after "654321" was sent fails here.
	 */
	private boolean registValidate() {
		boolean flag = false;
		if (validatePhone()) {
			if (password.equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (smsCode.equals("")) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else if (!smsCode.equals(randomSmsCode)) {
				Toast.makeText(this, "短信验证码不正确", Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}
		}
		return flag;
	}

	// 验证手机格式：第一位为1，第二位为3、4、5、7、8中的一个，共11位数字
	public boolean isMobileNO(String mobiles) {
		String telRegex = "^1[3|4|5|7|8][0-9]\\d{8}$";
		// Eleven characters in total: "13812345678" matches, while "12812345678" fails on the
		// second digit and a ten-digit number fails on length.
		return Pattern.compile(telRegex).matcher(mobiles).matches();

	}

	/**
	 * 注册
	 */
	void requestRegister() {
		username = et_phone_num.getText().toString();
		password = et_password.getText().toString();
		smsCode = et_sms_code.getText().toString();
		if (registValidate()) {
			map = new HashMap<String, String>();
			map.put("phone", username);
			map.put("password", Crypto.md5(password));
			loginRegistImplement.register(this, mHandler,
					LoginRegistUrlPath.REGISTER_PHONE_URL, map, REGIST);
		}
	}

	/**
	 * 请求发送短信验证码
	 */
	void requestSendSmsCode() {
		// Only the phone field is read here. Each time validation passes, a fresh code replaces
		// randomSmsCode, so a code from an earlier SMS stops working.
		RegisterActivity.this.username = et_phone_num.getText().toString();
		if (validatePhone()) {
			// 生成随机验证码
			randomSmsCode = Utils.getRandom6() + "";
			map = new HashMap<String, String>();
			map.put("account", "YOUR_SMS_ACCOUNT");
			map.put("password", Crypto.md5("YOUR_SMS_PASSWORD"));
			map.put("mobile", username);
			map.put("content", "您的验证码是：" + randomSmsCode + "。请不要把验证码泄露给其他人。");
			loginRegistImplement.getSmsVerifyCode(this, mHandler,
					LoginRegistUrlPath.SMS_CODE_URL, map, SMS_CODE);
		}
	}

	/**
	 * 解析注册返回值
	 * 
	 * @param str
	 */
	void resultRegister(String str) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(str);
			JSONObject jsonObject2 = (JSONObject) jsonObject.get("result");
			Integer status = (Integer) jsonObject2.get("status");
			message = (String) jsonObject2.get("message");
			// A status other than 1 keeps the form open for another try, and the server's message
			// is shown either way; a JSON error only prints a stack trace, with no toast.
			if (status == 1) {
				startActivity(new Intent(this, RegisterSuccessActivity.class));

				this.finish();
			}
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 解析发送短信验证码的返回值
	 * 
	 * @param string
	 */
	void resultSendSmsCode(String string) {

		Document documnet = null;
		try {
			SAXReader reader = new SAXReader();
			// 不解析外部实体
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			documnet = reader.read(new StringReader(string));
		} catch (DocumentException e1) {
			e1.printStackTrace();

		}
		if (documnet == null) {
			Toast.makeText(this, "获取短信验证码失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		Element rootElt = documnet.getRootElement();
		String code = rootElt.elementText("code");
		message = rootElt.elementText("msg");
		String smsid = rootElt.elementText("smsid");
		// Codes are compared as strings. "2" starts a countdown on bn_sms_code of 60000 ms with
		// 1000 ms ticks, and "4085" shows the gateway's own msg text; anything else, including a
		// missing code element, gets the generic failure toast.
		if ("2".equals(code)) {
			Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
			new CountDownTimerUtils(bn_sms_code, 60000, 1000).start();
		} else if ("4085".equals(code)) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "获取短信验证码失败，请重试", Toast.LENGTH_SHORT).show();
		}
		Logger.d(TAG, "===========smscode=============" + message);
	}

	/**
	 * 验证手机号
	 * 
	 * @return true 手机号格式正确
	 */
	public boolean validatePhone() {
		boolean flag = false;
		if (username.equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (!isMobileNO(username)) {
			Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	private void initBroadcastReceiver() {
		myReceiver = new MySmsReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SMS);
		// Priority 1000 places this receiver early in the ordered SMS broadcast, which is what
		// lets abortBroadcast keep later receivers from getting it.
		filter.setPriority(1000);
		registerReceiver(myReceiver, filter);
	}

	public class MySmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_SMS.equals(intent.getAction())) {
				Bundle bundle = intent.getExtras();

				Object[] pdus = (Object[]) bundle.get("pdus");

				if (pdus != null) {

					if (pdus.length > 0) {

						// One message can arrive split over several PDUs, so each PDU is decoded
						// on its own before the message bodies are read.
						SmsMessage[] messages = new SmsMessage[pdus.length];

						for (int i = 0; i < pdus.length; i++) {

							byte[] pdu = (byte[]) pdus[i];

							messages[i] = SmsMessage.createFromPdu(pdu);

						}

						for (SmsMessage message : messages) {

							String content = message.getMessageBody();

							String sender = message.getOriginatingAddress();
							if (sender.equals("1069043428")) {

								String code = content.split("[]")[1]
										.substring(0, 6);

								this.abortBroadcast();

								Toast.makeText(context, "获取验证码成功", Toast.LENGTH_LONG)
										.show();

								Log.e("TAG", "此号码为" + sender + "号码");
							}
						}
					}

				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws, so the null check limits this
		// call to the case where initBroadcastReceiver has run.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		super.onDestroy();
	}

}
