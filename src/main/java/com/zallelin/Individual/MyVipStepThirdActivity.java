/*
 * Shows the result page after a VIP purchase. It reads the stored user id from the "login"
 * preferences and asks IndividualImplement for the user's info, tagging the request with
 * USER_INFO. The reply comes back through mHandler as a String in msg.obj. userInfoResult then
 * replaces the default success text with the member level and end date. If there is no reply or it
 * cannot be used, the page keeps the plain text set in onCreate.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Third and last step of the VIP purchase, opened without extras by MyVipStepSecondActivity once
 * the server has confirmed the payment. It reads the user's info again and shows the member level
 * and end date now in force.
 */
public class MyVipStepThirdActivity extends Activity implements View.OnClickListener {

    /**
     * Request code passed to userInfo and returned as msg.what, so the handler can tell this reply
     * apart.
     */
    private static final int USER_INFO = 101;
    private ImageView iv_back;
    private TextView tv_open_success;
    private Button bn_submit;
    private IndividualInterface individualImpl;
    private SharedPreferences sp;
    private String userId;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USER_INFO:
                    // A null obj means no response arrived, so the default text set in onCreate
                    // stays on screen.
                    if (msg.obj != null) {
                        userInfoResult((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_vip_step_third);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_open_success = (TextView) findViewById(R.id.tv_open_success);
        bn_submit = (Button) findViewById(R.id.bn_submit);
        iv_back.setOnClickListener(this);
        bn_submit.setOnClickListener(this);
        // Default text, shown until a usable user-info reply replaces it.
        tv_open_success.setText("会员开通成功");

        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Falls back to an empty string when no id is stored; the request is still sent with that
        // empty id.
        userId = sp.getString("user_id", "");
        individualImpl = new IndividualImplement();
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", userId);
        individualImpl.userInfo(this, mHandler, IndividualUrlPath.USER_INFO_URL, map, USER_INFO);
    }

    /**
     * Reads result.data.new_vip_name and result.data.vip_info.end_time, as MyVipActivity does.
     * Any other reply keeps the plain success text.
     */
    void userInfoResult(String response) {
        try {
            JSONObject result = new JSONObject(response).getJSONObject("result");
            // A status other than 1 leaves the text unchanged; a missing field throws and is
            // caught below.
            if (result.getInt("status") == 1) {
                JSONObject data = result.getJSONObject("data");
                String vipName = data.getString("new_vip_name");
                String endTime = data.getJSONObject("vip_info").getString("end_time");
                StringBuilder text = new StringBuilder("恭喜您，成功开通");
                text.append(vipName).append("会员");
                // The date clause is skipped when endTime is empty or the literal text null. For
                // example, level V with end time E gives "恭喜您，成功开通V会员，有效期至E", and with no end time
                // gives "恭喜您，成功开通V会员".
                if (!"".equals(endTime) && !"null".equals(endTime)) {
                    text.append("，有效期至").append(endTime);
                }
                tv_open_success.setText(text.toString());
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, and the default text remains.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            // Both back and submit simply close the page.
            case R.id.bn_submit:
                finish();
                break;
            default:
                break;
        }
    }
}
