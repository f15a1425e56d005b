/*
 * Runs the daily sign-in screen. On creation it binds the views, then asks the server whether the
 * user has already signed in today. That reply sets todayIsSignIn and the submit button's text and
 * background. Tapping submit, when it is not a fast double tap and todayIsSignIn is 0, checks the
 * typed message and posts the sign-in. Both server replies return through mHandler, keyed by
 * SIGN_IN or TODAY_IS_SIGN_IN.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallelin.R;
import com.zallelin.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到页面
 * @Package com.zallelin.Individual
 */
public class MySignActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "MySignActivity";
    private ImageButton ib_back;
    private EditText et_content;
    private LinearLayout ll_explain;
    private Button bn_submit;
    private IndividualInterface individualImplement;
    private SharedPreferences sp;
    private String userId;
    private Map<String, String> map;
    private static final int SIGN_IN = 100;//签到
    private static final int TODAY_IS_SIGN_IN = 101;//文本数据展示
    private String content;
    /**
     * 0 means not signed in today and 1 means signed in; it starts at 0, so submit stays usable
     * until the server's reply arrives.
     */
    private int todayIsSignIn = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sign);
        initViews();
        initData();
    }
    /** 初始化数据 */
    void initData() {
        // User id from the "login" preferences, empty when missing.
        sp=getSharedPreferences("login", Activity.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        individualImplement = new IndividualImplement();
        requestTodayIsSignIn();
    }
    /** 初始化视图 */
    void initViews() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        et_content = (EditText) findViewById(R.id.et_content);
        ll_explain = (LinearLayout) findViewById(R.id.ll_explain);
        bn_submit = (Button) findViewById(R.id.bn_submit);
        
        ib_back.setOnClickListener(this);
        ll_explain.setOnClickListener(this);
        bn_submit.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            finish();
            break;
        case R.id.ll_explain:
            startActivity(new Intent(this,MyIntegralDescriptionActivity.class));
            break;
        case R.id.bn_submit:
            // Utils.isFastDoubleClick filters repeated taps so a single press sends at most one
            // request.
            if(!Utils.isFastDoubleClick()){
                //如果今天没签到，可以进行签到
                if(todayIsSignIn == 0){
                    requestSignIn();
                }
            }
            break;

        default:
            break;
        }
        
    }
    /** 请求签到 */
    void requestSignIn() {
        content = et_content.getText().toString();
        // Rejects empty text and anything over 15 characters; for example, 16 characters triggers
        // the limit toast and nothing is sent.
        if("".equals(content))
            Toast.makeText(this, "请填写最想说的内容", Toast.LENGTH_SHORT).show();
        else if(content.length()>15)
            Toast.makeText(this, "最想说的内容字数上限为15个字", Toast.LENGTH_SHORT).show();
        else{
            map = new HashMap<String, String>();
            map.put("user_id", userId);
            // The mood field is always sent as "kx"; only the user's text varies.
            map.put("emot", "kx");
            map.put("todaysay", content);
            // Both server calls go through signIn; only the URL and the reply code differ.
            individualImplement.signIn(MySignActivity.this, mHandler,IndividualUrlPath.SIGN_IN_URL, map,
                    SIGN_IN);
        }
    }
    /** 请求今天是否签到 */
    void requestTodayIsSignIn() {
        map = new HashMap<String, String>();
        map.put("user_id", userId);
        individualImplement.signIn(MySignActivity.this, mHandler,IndividualUrlPath.TODAY_IS_SIGN_IN_URL, map,
                TODAY_IS_SIGN_IN);
    }

    /**
     * Created as a field of the activity, so replies are handled on the main thread, where the
     * button and text field can be updated.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SIGN_IN:
                signInResult((String)msg.obj);
                break;
            case TODAY_IS_SIGN_IN:
                todayIsSignInResult((String)msg.obj);
                break;
            default:
                break;
            }

            super.handleMessage(msg);
        }
    };
    /** 签到结果 */
    void signInResult(String object) {
        try {
            // Expects {"result":{"status":…,"message":…}}; a malformed body shows the "签到失败"
            // toast.
            JSONObject result = (JSONObject) new JSONObject(object).get("result");
            Integer status = (Integer) result.get("status");
            String message = (String) result.get("message");
            if(status == 1){
                bn_submit.setText("已签到");
                bn_submit.setBackgroundResource(R.drawable.bg_sign_btn_02);
            }
            // Whatever the status, the button then shows the server's message on the signed
            // background, and the same message is shown as a toast.
            bn_submit.setText(""+message);
            bn_submit.setBackgroundResource(R.drawable.bg_sign_btn_02);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Toast.makeText(this, "签到失败", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "json转换失败");
            e.printStackTrace();
        }
    }
    /** 今天是否签到 */
    void todayIsSignInResult(String object) {
        try {
            JSONObject result = (JSONObject) new JSONObject(object).get("result");
            Integer status = (Integer) result.get("status");
            String message = (String) result.get("message");
            // The server status overwrites the local flag, which decides whether submit sends
            // anything.
            if(status != null)
                todayIsSignIn = status;
            if(todayIsSignIn == 0){
                bn_submit.setText("点击签到");
                bn_submit.setBackgroundResource(R.drawable.bg_sign_btn);
            }
            if(todayIsSignIn == 1){
                //文本数据展示
                JSONObject object1 = (JSONObject) result.get("data");
                String todaysay = (String) object1.get("todaysay");
                bn_submit.setText("已签到");
                et_content.setText(todaysay);
                bn_submit.setBackgroundResource(R.drawable.bg_sign_btn_02);
            }
        } catch (JSONException e) {
            Log.e(TAG, "json转换失败");
            e.printStackTrace();
        }
    }
}
