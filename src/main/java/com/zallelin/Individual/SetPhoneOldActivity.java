/*
 * Verifies the current phone number before it can be changed. It shows the number masked, requests
 * an SMS carrying a code generated on the device, and accepts the user's entry only if it equals
 * that code. requestSendSmsCode builds the request and hands it to the LoginRegistInterface
 * together with mHandler, and the SMS_CODE message in mHandler passes the XML reply to
 * resultSendSmsCode. randomSmsCode is the state shared between sending and submit. A broadcast
 * with action "203" finishes the screen, and a successful check opens SetPhoneNewActivity.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.LoginRegistration.LoginRegistImplement;
import com.zallelin.LoginRegistration.LoginRegistInterface;
import com.zallelin.LoginRegistration.LoginRegistUrlPath;
import com.zallelin.R;
import com.zallelin.util.CountDownTimerUtils;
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

/**
 * 我的 验证老手机号Activity
 */
public class SetPhoneOldActivity extends Activity implements View.OnClickListener {

    private LoginRegistInterface loginRegistImplement;
    // 标签
    private final static String TAG = "SetPhoneOldActivity";
    // 请求标识
    private static final int SMS_CODE = 100;
    private ImageView iv_back;// 返回
    private TextView tv_phone_num;// 手机号
    private EditText et_sms_code;// 验证码
    private Button bn_sms_code;// 获取短信验证码
    private Button bn_submit;// 提交

    private String phoneNo;
    private String smsCode;
    /**
     * Set each time an SMS is requested and placed in the message text; submit compares the typed
     * code against it, so a new request makes any earlier code stop passing.
     */
    private String randomSmsCode;
    /**
     * Request parameters for the SMS call, rebuilt from scratch on every request.
     */
    private Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_phone_old_validate);
        initData();
        initViews();

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        //动态注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("203");
        // The receiver is registered on resume but released only in onDestroy, so it stays live
        // while later screens cover this one, and the "203" broadcast from SetPhoneSuccessActivity
        // can close it from the back stack.
        registerReceiver(broadcastReceiver, filter);
        super.onResume();
    }


    void initData() {
        // Requires a "phone_num" extra; with no extras getExtras() returns null and this line
        // throws.
        phoneNo = this.getIntent().getExtras().getString("phone_num");
        loginRegistImplement = new LoginRegistImplement();
    }

    /**
     * 初始化界面和赋值
     */
    void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
        et_sms_code = (EditText) findViewById(R.id.et_sms_code);
        bn_sms_code = (Button) findViewById(R.id.bn_sms_code);
        bn_submit = (Button) findViewById(R.id.bn_submit);

        // Masks the middle digits: "13812345678" becomes "138****5678". The number needs at least
        // 7 characters or subSequence throws.
        tv_phone_num.setText(phoneNo.subSequence(0, 3) + "****" + phoneNo.subSequence(7, phoneNo.length()));

        iv_back.setOnClickListener(this);
        bn_sms_code.setOnClickListener(this);
        bn_submit.setOnClickListener(this);

    }

    //创建广播接收者实例，并重写onReceive方法
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //当这个广播被接收的时候，我们就结束此activity
            finish();
        }

    };

    /**
     * 判断手机号码是否合法
     *
     * @param mobiles
     * @return
     */
    public boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits that start with 1 and whose second digit is in the listed set:
        // "13812345678" matches, while "12812345678" or a 10-digit number does not.
        Pattern p = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
//返回你的手机验证
            case R.id.iv_back:
                finish();
                break;
//获取验证码
            case R.id.bn_sms_code:
                requestSendSmsCode();
                break;
//提交
            case R.id.bn_submit:
                submit();
                break;
        }

    }

    void requestSendSmsCode() {
        // The number comes from the intent, not from user input, but a malformed value still only
        // produces a toast and no request is sent.
        if (validatePhone()) {
            // A fresh value from Utils.getRandom6() for every request, kept as a string so it can
            // be compared directly with the text the user types.
            randomSmsCode = Utils.getRandom6() + "";
            map = new HashMap<String, String>();
            map.put("account", "YOUR_SMS_ACCOUNT");
            // The password is sent as its MD5 hash from Crypto.md5, not as plain text.
            map.put("password", Crypto.md5("YOUR_SMS_PASSWORD"));
            map.put("mobile", phoneNo);
            map.put("content", "您的验证码是：" + randomSmsCode + "。请不要把验证码泄露给其他人。");
            // Runs asynchronously; the reply comes back through mHandler as a message whose what
            // is SMS_CODE and whose obj is the response string.
            loginRegistImplement.getSmsVerifyCode(this, mHandler, LoginRegistUrlPath.SMS_CODE_URL, map, SMS_CODE);
        }
    }

    /**
     * 处理获取短信验证码结果
     */
    void resultSendSmsCode(String result) {
        Document document = null;
        try {
            document = DocumentHelper.parseText(result);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        // A parse failure is only printed and leaves document null, so the user sees the generic
        // failure toast and nothing else happens.
        if (document == null) {
            Toast.makeText(this, "获取短信验证码失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // 获取根节点
        Element rootElm = document.getRootElement();
        // 获取创建xml的根节点的孩子元素
        String code = rootElm.elementText("code");
        String msg = rootElm.elementText("msg");
        rootElm.elementText("smsid");
        // Code "2" is the only success path, and it puts the button into a 60-second countdown
        // that ticks every second. Code "4085" shows the server's msg text. Anything else,
        // including a missing code element (elementText returns null), gets the generic retry
        // toast.
        if ("2".equals(code)) {
            // 验证码提交成功给个吐司
            new CountDownTimerUtils(bn_sms_code, 60000, 1000).start();// 开始倒计时
            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
        } else if ("4085".equals(code)) {
            // 验证码提交失败给个吐司
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "获取短信验证码失败，请重试", Toast.LENGTH_SHORT).show();
        }
        Logger.d(TAG, "===========smscode=============" + msg);

    }

    /**
     * 提交 验证输入信息是否可以提交  判断验证码和获取的验证码是否一致
     */
    void submit() {
        // Read at submit time so registValidate checks what is in the field right now.
        smsCode = et_sms_code.getText().toString();
        if (registValidate()) {
            Intent intent;
            intent = new Intent(SetPhoneOldActivity.this, SetPhoneNewActivity.class);
            // No extras are passed to SetPhoneNewActivity, and this screen stays open beneath it.
            startActivity(intent);
        }
    }

    /**
     * 验证信息
     */
    private boolean registValidate() {
        boolean bool = false;
        if (validatePhone()) {
            // 验证验证码是否为空
            if (smsCode.equals("")) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else if (!smsCode.equals(randomSmsCode)) {
                Toast.makeText(this, "短信验证码不正确", Toast.LENGTH_SHORT).show();
            } else {
                bool = true;
            }
        }
        return bool;
    }

    public boolean validatePhone() {
        boolean bool = false;

        /**
         * 电话号码验证
         */
        if (phoneNo.equals("")) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!isMobileNO(phoneNo)) {
            Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
        } else {
            bool = true;
        }
        return bool;
    }

    // 用来处理网络请求回来的数据
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
// 获取验证码
                case SMS_CODE:
                    // The cast assumes the reply object is the response text as a String.
                    String smsCodeResult = (String) msg.obj;
                    resultSendSmsCode(smsCodeResult);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
