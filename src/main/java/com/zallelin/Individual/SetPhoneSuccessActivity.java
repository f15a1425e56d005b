/*
 * Confirms a completed phone change. The back-to-profile button sends broadcasts that close the
 * intermediate screens and push the new number to listeners, then finishes this screen.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zallelin.R;

public class SetPhoneSuccessActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private Button bn_back_individual;
    private String phoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_phone_success);

        // get() returns an Object, so the cast assumes a String extra. A missing extra yields
        // null, and that null is then sent in both update broadcasts.
        phoneNo = (String) this.getIntent().getExtras().get("phone_num");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        bn_back_individual = (Button) findViewById(R.id.bn_back_individual);

        iv_back.setOnClickListener(this);
        bn_back_individual.setOnClickListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back arrow only closes this screen and sends no broadcasts, so the earlier
                // screens remain open.
                finish();

                break;
            case R.id.bn_back_individual:
// 发送广播给除了个人中心页面以外所有的页面
                sendBroadcast(new Intent("204"));
                sendBroadcast(new Intent(("203")));
                sendBroadcast(new Intent(("202")));
                sendBroadcast(new Intent("201"));
// 发送广播给个人中心修改手机号成功后改变TV显示
                Intent intent = new Intent("100");
                intent.putExtra("phone_num", phoneNo);
                sendBroadcast(intent);
// 发送广播给账号与安全修改手机号成功后改变TV显示
                Intent intent_safe = new Intent("101");
                intent_safe.putExtra("phone_num", phoneNo);
                sendBroadcast(intent_safe);

                finish();
                break;
        }

    }

}
