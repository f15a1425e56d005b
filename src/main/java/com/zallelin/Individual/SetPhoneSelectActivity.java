/*
 * Lets the user choose how to verify their identity before changing the phone number, and shows
 * the current number masked. Choosing password verification opens SetPhonePasswordActivity.
 * Choosing SMS verification opens SetPhoneOldActivity and passes the same "phone_num" extra along.
 * A broadcast with action "201" finishes this screen.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.R;

/**
 * 我的 选择验证方式Activity
 */
public class SetPhoneSelectActivity extends Activity implements View.OnClickListener {

    // 标签
    private final static String TAG = "SetPhoneSelectActivity";
    private ImageView iv_back;// 返回
    private LinearLayout ll_login_password;// 选择登录密码验证
    private LinearLayout ll_mobile_edit;// 选择手机验证码验证
    private LinearLayout ll_email;// 选择邮箱密码验证
    private TextView tv_phone_num; //手机号码

    private String phoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_phone_select);
        // Requires a "phone_num" extra; with no extras getExtras() returns null and this line
        // throws.
        phoneNo = this.getIntent().getExtras().getString("phone_num");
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
        filter.addAction("201");
        // Registered on resume but released only in onDestroy, so the "201" broadcast from
        // SetPhoneSuccessActivity can still close this screen while later screens cover it.
        registerReceiver(broadcastReceiver, filter);
        super.onResume();
    }

    /**
     * 初始化界面和赋值
     */
    void initViews() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_login_password = (LinearLayout) findViewById(R.id.ll_login_password);
        ll_mobile_edit = (LinearLayout) findViewById(R.id.ll_mobile_edit);
        ll_email = (LinearLayout) findViewById(R.id.ll_email);
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);

        // Same masking as the SMS screen: "13812345678" shows as "138****5678". Fewer than 7
        // characters makes subSequence throw.
        tv_phone_num.setText(phoneNo.subSequence(0, 3) + "****" + phoneNo.subSequence(7, phoneNo.length()));
        iv_back.setOnClickListener(this);
        ll_login_password.setOnClickListener(this);
        ll_mobile_edit.setOnClickListener(this);
        ll_email.setOnClickListener(this);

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
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
//返回设置手机号码
            case R.id.iv_back:
                finish();
                break;
//选择登录密码验证
            case R.id.ll_login_password:
                intent = new Intent(SetPhoneSelectActivity.this, SetPhonePasswordActivity.class);
                startActivity(intent);
                break;
//选择手机验证码的验证
            case R.id.ll_mobile_edit:
                intent = new Intent(SetPhoneSelectActivity.this, SetPhoneOldActivity.class);
                // Forwards the number, which SetPhoneOldActivity reads in initData and cannot run
                // without.
                intent.putExtra("phone_num", phoneNo);
                startActivity(intent);
                break;
//选择邮箱密码验证
            case R.id.ll_email:
                break;
            default:
                break;
        }

    }

}
