/*
 * Verifies the user's login password before a phone number change. On submit, the typed password
 * is hashed with Crypto.md5 and sent with the stored user id through LoginRegistImplement, tagged
 * VERIFY_PASSWORD. The reply arrives in mHandler, which passes the response string to
 * verifyPasswordResult. On status 1 that method opens SetPhoneNewActivity; otherwise it shows a
 * toast. A receiver registered in onResume for the action "202" finishes this page, and onDestroy
 * unregisters it.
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

import io.vov.vitamio.utils.Crypto;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 用登录密码验证身份Activity
 * 
 * Opened from SetPhoneSelectActivity. The login password is checked by the server; when it is
 * right, SetPhoneNewActivity takes the new number. SetPhoneSuccessActivity's broadcast "202"
 * closes this page.
 */
public class SetPhonePasswordActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned in initData from onCreate, so it is ready before any click can reach submit.
     */
    private LoginRegistInterface loginRegistImplement;
    // 请求标识
    private static final int VERIFY_PASSWORD = 100;
    private ImageView iv_back;// 返回
    private EditText et_password;// 登录密码
    private Button bn_submit;// 提交

    private SharedPreferences sp;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_phone_password);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        //动态注册广播
        IntentFilter filter = new IntentFilter();
        // This is the only action the filter accepts; any broadcast with it closes the page,
        // whatever its extras.
        filter.addAction("202");
        registerReceiver(broadcastReceiver, filter);
        super.onResume();
    }

    void initData() {
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        loginRegistImplement = new LoginRegistImplement();
    }

    /**
     * 初始化界面
     */
    void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_password = (EditText) findViewById(R.id.et_password);
        bn_submit = (Button) findViewById(R.id.bn_submit);

        iv_back.setOnClickListener(this);
        bn_submit.setOnClickListener(this);
    }

    //创建广播接收者实例，并重写onReceive方法
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // Ignores the intent's contents; receiving the action is enough to finish.
        @Override
        public void onReceive(Context context, Intent intent) {
            //当这个广播被接收的时候，我们就结束此activity
            finish();
        }

    };

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
//返回选择验证方式
            case R.id.iv_back:
                finish();
                break;
//提交
            case R.id.bn_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 提交 登录密码给服务端验证, md5 like at login
     */
    void submit() {
        String password = et_password.getText().toString();
        // Only an exactly empty field is rejected here; any other text, whitespace included, is
        // hashed and sent.
        if ("".equals(password)) {
            Toast.makeText(this, "请输入登录密码", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", userId);
        // The password goes out only as its md5 hash, in the same form used at login.
        map.put("password", Crypto.md5(password));
        loginRegistImplement.verifyPassword(this, mHandler, LoginRegistUrlPath.VERIFY_PASSWORD_URL, map, VERIFY_PASSWORD);
    }

    /**
     * Expects {"result":{"status":..,"message":..}}; status 1 means the password is right.
     */
    void verifyPasswordResult(String result) {
        try {
            JSONObject info = (JSONObject) new JSONObject(result).get("result");
            Integer status = (Integer) info.get("status");
            // Defaults to an empty string, so a reply such as {"result":{"status":0}} shows the
            // built-in "登录密码不正确" toast instead of a blank one.
            String message = info.optString("message", "");
            if (status == 1) {
                // This page stays open underneath the new one and is closed later by the "202"
                // broadcast.
                startActivity(new Intent(SetPhonePasswordActivity.this, SetPhoneNewActivity.class));
            } else {
                Toast.makeText(this, "".equals(message) ? "登录密码不正确" : message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A reply that cannot be parsed is only logged, so the user sees no toast.
            e.printStackTrace();
        }
    }

    // 用来处理网络请求回来的数据
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
// 验证登录密码
                case VERIFY_PASSWORD:
                    if (msg.obj != null) {
                        verifyPasswordResult((String) msg.obj);
                    } else {
                        Toast.makeText(SetPhonePasswordActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            // The base handler is called after the reply has been dispatched.
            super.handleMessage(msg);
        }
    };

}
