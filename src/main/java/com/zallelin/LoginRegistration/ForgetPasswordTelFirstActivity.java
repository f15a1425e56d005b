/*
 * Handles the first step of phone password recovery: checks that a number is well formed and known
 * to the server, texts it a verification code, and on submit passes the number to
 * ForgetPasswordTelSecActivity. Tapping the code button runs validatePhone and then
 * requestFindPhoneNo. A FIND_PHONE_NO reply with status 1 starts the button countdown and calls
 * requestSendSmsCode. The code is generated here and kept in randomSmsCode, and the number it went
 * to is kept in smsPhoneNo, so submit checks against this local state. A broadcast matching the
 * registered filter closes the screen.
 */
package com.zallelin.LoginRegistration;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallelin.Individual.IndividualImplement;
import com.zallelin.Individual.IndividualInterface;
import com.zallelin.Individual.IndividualUrlPath;
import com.zallelin.R;
import com.zallelin.util.Logger;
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

public class ForgetPasswordTelFirstActivity extends Activity implements View.OnClickListener {

    private EditText et_phone_num;
    private EditText et_sms_code;
    private Button bn_sms_code;
    private ImageView iv_back;
    private Button bn_submit;

    private LoginRegistInterface loginRegistImplement;
    private IndividualInterface individualImplement;
    private String phoneNo;
    private String randomSmsCode;
    private String smsPhoneNo;
    private String smsCode;

    private final static int SMS_CODE = 100;
    private final static int FIND_PHONE_NO = 101;

    private Map<String, String> map;
    private SharedPreferences sp;
    private static final String TAG = "SetPhoneFirstActivity";
    private String userId;

    private static final int MAX_TIME = 60;// 最大时间
    private static final int DELAY = 1000;// 每一秒更新一次

    /**
     * Seconds left on the countdown; it is reset to MAX_TIME on reaching zero so the next run
     * starts again from 60.
     */
    private int varTime = MAX_TIME;
    @SuppressWarnings("unused")
    private boolean flag = false;
	

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SMS_CODE:
                resultSendSmsCode((String) msg.obj);
                break;
            case FIND_PHONE_NO:
                // When the status is not 1, the server message is shown first and then this
                // not-found toast.
                flag = findPhoneNoResult((String) msg.obj);
                if (flag) {
                    // The countdown starts before the SMS request is sent.
                    mHandler.postDelayed(runnable, DELAY);
                    requestSendSmsCode();
                } else {

                    Toast.makeText(ForgetPasswordTelFirstActivity.this, "查无此手机号", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * The first run comes DELAY after the reply and shows "60秒后重新获取". Each run decrements and
     * reposts itself, so after 60 ticks varTime is 0, and the next run restores the label and
     * re-enables the button, about 61 seconds after the reply.
     */
    Runnable runnable = new Runnable() {
        public void run() {

            if (varTime > 0) {
                String text = varTime + "秒后重新获取";
                bn_sms_code.setText(text);
                bn_sms_code.setTextColor(Color.parseColor("#a6a6a6"));
                bn_sms_code.setBackgroundResource(R.drawable.bg_radius_register_btn);
                bn_sms_code.setClickable(false);
                varTime--;
                mHandler.postDelayed(this, DELAY);
            } else {
                varTime = MAX_TIME;
                bn_sms_code.setText("获取验证码");
                bn_sms_code.setTextColor(Color.parseColor("#9507a6e6"));
                bn_sms_code.setBackgroundResource(R.drawable.bg_radius_register_btn);
                bn_sms_code.setClickable(true);
            }
        }
    };

    void initData() {
        sp = getSharedPreferences("login", MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        loginRegistImplement = new LoginRegistImplement();
        individualImplement = new IndividualImplement();
        MyBroadcastReceiver receiver = new MyBroadcastReceiver();
        // Any broadcast with this action finishes the screen.
        registerReceiver(receiver, new IntentFilter("205"));
    }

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.bn_sms_code:
            if (validatePhone()) {
                requestFindPhoneNo();
            }

            break;
        case R.id.bn_submit:
            submit();
            break;

        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_forget_password_tel_first);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending countdown tick from changing the button after the activity is destroyed.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * 验证手机号码格式
     * 
     * @param mobiles
     * @return 是否为合法手机号
     */
    public boolean isMobileNO(String mobiles) {
        // Requires exactly 11 characters starting with 1. For example, 13812345678 matches,
        // 12812345678 fails at the second character, and 1381234567 is one digit short.
        Pattern p = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public boolean validatePhone() {
        boolean flag = false;
        phoneNo = et_phone_num.getText().toString();
        if (phoneNo.equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (!isMobileNO(phoneNo)) {
            Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    void requestFindPhoneNo() {
        // The number is appended as a path segment after "phone_number/".
        String url = IndividualUrlPath.FIND_PHONE_NUMBER_URL + "phone_number/" + phoneNo;
        individualImplement.findPhoneNumber(this, mHandler, url, FIND_PHONE_NO);
    }

    /**
     * Returns true only for status 1. Any other status shows the server message, and a parse
     * failure returns false without a toast.
     */
    boolean findPhoneNoResult(String result) {
        try {
            JSONObject resultInfo = (JSONObject) new JSONObject(result).get("result");
            Integer status = (Integer) resultInfo.get("status");
            String message = (String) resultInfo.get("message");
            if (status == 1) {
                return true;
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;

    }

    void requestSendSmsCode() {
        // The number is read and validated again here, since the field may have changed while the
        // lookup was pending.
        phoneNo = et_phone_num.getText().toString();
        if (validatePhone()) {
            // The code is generated on the device and sent inside the SMS text; the server never
            // returns it.
            randomSmsCode = Utils.getRandom6() + "";
            // Remembers which number received this code, so validateSmsCode can reject the code if
            // it is entered with a different number.
            smsPhoneNo = phoneNo;
            map = new HashMap<String, String>();
            map.put("account", "YOUR_SMS_ACCOUNT");
            map.put("password", Crypto.md5("YOUR_SMS_PASSWORD"));
            map.put("mobile", phoneNo);
            map.put("content", "您的验证码是：" + randomSmsCode + "。请不要把验证码泄露给其他人。");
            loginRegistImplement.getSmsVerifyCode(this, mHandler, LoginRegistUrlPath.SMS_CODE_URL, map,
                    SMS_CODE);
        }
    }

    /**
     * Code "2" is success, and "4085" shows the gateway's own msg. A missing code element gives
     * null, which falls into the generic failure toast, as does unparsable XML.
     */
    void resultSendSmsCode(String xmlString) {
        // 短信接口返回XML，根节点下含 code、msg、smsid
        Document document = null;
        try {
            document = DocumentHelper.parseText(xmlString);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        if (document == null) {
            Toast.makeText(this, "获取短信验证码失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        Element rootElement = document.getRootElement();
        String code = rootElement.elementText("code");
        String msg = rootElement.elementText("msg");
        rootElement.elementText("smsid");
        if ("2".equals(code)) {
            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
        } else if ("4085".equals(code)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(this, "获取短信验证码失败，请重试", Toast.LENGTH_SHORT).show();
        }
        Logger.d(TAG, "===========smscode=============" + msg);
    }

    void submit() {

        // validateSmsCode checks the phone again, so the short-circuit here stops an invalid
        // number from showing its toast twice.
        if (validatePhone() && validateSmsCode()) {
            Intent intent = new Intent(this, ForgetPasswordTelSecActivity.class);
            intent.putExtra("phone_number", phoneNo);
            startActivity(intent);
        }

    }

    /**
     * Before any code is sent, randomSmsCode is null, so any non-empty entry is rejected as
     * incorrect. Passing also requires the field to still hold smsPhoneNo; for example, a code
     * sent to one number fails after the field is edited to another.
     */
    private boolean validateSmsCode() {

        boolean flag = false;
        smsCode = et_sms_code.getText().toString();
        if (validatePhone()) {
            if (smsCode.equals("")) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else if (!smsCode.equals(randomSmsCode) || !phoneNo.equals(smsPhoneNo)) {
                Toast.makeText(this, "短信验证码不正确", Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Closes this screen on any received broadcast, which lets a later step close it.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
