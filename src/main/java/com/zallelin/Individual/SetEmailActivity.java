/*
 * Edits the user's email address in two steps, a verification code request and then a submit. The
 * field is prefilled from the "email" extra unless that extra is the "填写/修改" label. The code
 * button checks the address format, asks the server to send a code and, on status 1, starts a
 * 60-second countdown on the button. Submit checks the address and that a code was entered, then
 * posts both to EDITUSEREMAIL; status 1 returns the new address as the "email" extra with
 * RESULT_OK and closes the screen.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.zallelin.util.CountDownTimerUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SetEmailActivity extends Activity implements View.OnClickListener {
    /**
     * Message codes that route server replies in mHandler.
     */
    private static final int SMS_CODE = 100;
    private static final int UPDATE_USER_INFO = 101;
    private EditText et_phone_num;
    private ImageView iv_back;
    private Button bn_sms_code;
    private Button bn_submit;
    private EditText et_sms_code;
    private LoginRegistInterface loginRegistImplement;
    private IndividualInterface individualImplement;
    /**
     * Holds the trimmed email text, re-read from et_phone_num each time a button is pressed.
     */
    private String phoneNo;
    private String smsCode;
    private String randomSmsCode;
    private static final String TAG = "SetPhoneFirstActivity";
    /**
     * Current email passed by the caller, or the "填写/修改" label when none is set.
     */
    private String emailcode;
    private SharedPreferences sp;
    private String userId;
    private Map<String, String> map;
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SMS_CODE: // 1、向服务端请求发送邮箱验证码
                    resultSendSmsCode((String) msg.obj);
                    break;
                case UPDATE_USER_INFO: // 4、向服务端提交修改后的邮箱
                    updateUserInfoResult((String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    void initViews() {
        emailcode =   getIntent().getStringExtra("email");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_sms_code = (EditText) findViewById(R.id.et_sms_code);
        bn_sms_code = (Button) findViewById(R.id.bn_sms_code);
        bn_submit = (Button) findViewById(R.id.bn_submit);
        // Needs the "email" extra to be present; the trim is used only for the comparison, and the
        // untrimmed value fills the field.
        if("填写/修改".equals(emailcode.trim())){
            et_phone_num.setText("");
        }else {
            et_phone_num.setText(emailcode);
        }
        iv_back.setOnClickListener(this);
        bn_sms_code.setOnClickListener(this);
        bn_submit.setOnClickListener(this);
    }

    void initData() {
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        loginRegistImplement = new LoginRegistImplement();
        individualImplement = new IndividualImplement();
    }

    public boolean isMobileNO(String mobiles) {

        Pattern p = Pattern.compile("^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bn_sms_code:
                requestSendSmsCode();
                break;
            case R.id.bn_submit:
                requestUpdateUserInfo();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_email);
        initViews();
        initData();
    }

    /**
     * Sends user_id and the address to CHECKUSEREMAIL; the reply arrives as SMS_CODE.
     */
    void requestSendSmsCode() {
        phoneNo = et_phone_num.getText().toString().trim();
        if (!validatePhone()) {
            return;
        }
        map = new HashMap<>();
        map.put("user_id", userId);
        map.put("email", phoneNo);
        loginRegistImplement.getSmsVerifyCode(this, mHandler, LoginRegistUrlPath.CHECKUSEREMAIL, map, SMS_CODE);
    }

    /**
     * Uses a local map holding only the address and the code, sent through the same
     * getSmsVerifyCode call as the code request but to EDITUSEREMAIL.
     */
    void requestUpdateUserInfo() {// 3、向服务端提交修改后的邮箱
        phoneNo = et_phone_num.getText().toString().trim();
        smsCode = et_sms_code.getText().toString().trim();
        if (!registValidate()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("email", phoneNo);
        map.put("code", smsCode);
        loginRegistImplement.getSmsVerifyCode(this, mHandler, IndividualUrlPath.EDITUSEREMAIL, map, UPDATE_USER_INFO);
    }

    /**
     * Status 1 shows the message and disables the code button through a countdown of 60000 ms in
     * 1000 ms ticks; any other status only shows the message.
     */
    void resultSendSmsCode(String objStr) {
        try {
            JSONObject jsonObject = new JSONObject(objStr);
            Integer status = (Integer) jsonObject.get("status");
            String returnStr = jsonObject.getString("message");
            if (status == 1) {
                Toast.makeText(this, returnStr, Toast.LENGTH_SHORT).show();
                new CountDownTimerUtils(bn_sms_code, 60000, 1000).start();
            } else {
                Toast.makeText(this, returnStr, Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * On status 1 the address that was submitted goes back to the caller before finish; the server
     * message is shown in both branches.
     */
    void updateUserInfoResult(String objStr) {
        try {
            JSONObject jsonObject = new JSONObject(objStr);
            Integer status = (Integer) jsonObject.get("status");
            String message = (String) jsonObject.get("message");
            if (status == 1) {
                Intent intent = new Intent();
                intent.putExtra("email", phoneNo);
                setResult(RESULT_OK, intent);
                finish();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 2、校验邮箱和验证码是否填写正确
    private boolean registValidate() {
        // validatePhone shows its own toast, so its failing branch adds none here; the code is
        // only checked for being non-empty.
        boolean valid = false;
        // 校验邮箱
        if (!validatePhone()) {

        } else if (smsCode.equals("")) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Reads phoneNo, so callers must set it first. An empty address is reported before a badly
     * formed one, and only an address that passes both checks returns true.
     */
    public boolean validatePhone() {
        boolean valid = false;
        if (phoneNo.equals("")) {
            Toast.makeText(this, "请输入邮箱号", Toast.LENGTH_SHORT).show();
        } else if (!isMobileNO(phoneNo)) {
            Toast.makeText(this, "邮箱号不正确", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }
}
