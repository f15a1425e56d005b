/*
 * Edits the user's QQ number. The incoming value prefills the text field. Save validates the
 * trimmed entry and sends a field/value update for the logged-in user. The JSON reply, routed
 * through mHandler under UPDATE_QQ to updateUserInfoResult, decides whether the new value goes
 * back to the caller. The user id is read from the "login" preferences. On success the caller
 * receives RESULT_OK with a "qq" extra.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SetQQActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;// 返回
    private TextView tv_title;// 标题
    private Button bn_save;// 保存
    private EditText et_edit_content;// 编辑内容

    private String qq;
    private SharedPreferences sp;
    private String userId;
    private static final int UPDATE_QQ = 100;// 修改个人信息
    private IndividualInterface individualImplement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_qq);

        // Callers must pass a "qq" extra; a null value makes the trim below throw.
        qq = this.getIntent().getStringExtra("qq");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        bn_save = (Button) findViewById(R.id.bn_save);
        et_edit_content = (EditText) findViewById(R.id.et_edit_content);

        // When the caller passes the marker text "填写/修改" instead of a number, the field starts
        // empty so the user does not have to delete it.
        if ("填写/修改".equals(qq.trim())) {
            et_edit_content.setText("");
        } else {
            et_edit_content.setText(qq);
        }

        iv_back.setOnClickListener(this);
        bn_save.setOnClickListener(this);

        individualImplement = new IndividualImplement();

        sp = getSharedPreferences("login", Activity.MODE_PRIVATE);
        // Falls back to an empty string when no id is stored; validation does not check it, so the
        // request is still sent with an empty user_id.
        userId = sp.getString("user_id", "");


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bn_save:
                // Trimmed before validation and saving, so " 12345 " is sent as "12345".
                qq = et_edit_content.getText().toString().trim();
                if (validateQQ()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("user_id", userId);
                    map.put("field", "qq");
                    map.put("value", qq);
                    individualImplement.updateUserInfo(this, mHandler,
                            IndividualUrlPath.UPDATE_USER_IFNO_URL, map, UPDATE_QQ);
                }
                break;
        }
    }

    /**
     * 验证QQ
     *
     * @return
     */
    boolean validateQQ() {
        boolean bool = false;
        if ("".equals(qq)) {
            Toast.makeText(SetQQActivity.this, "请输入QQ号码", Toast.LENGTH_SHORT)
                    .show();
        } else if (!Pattern.matches("^\\d{5,20}$", qq)) {
            Toast.makeText(SetQQActivity.this, "QQ号长度不符合", Toast.LENGTH_SHORT)
                    .show();
        } else {
            bool = true;
        }
        return bool;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_QQ:
                    String updateUserInfo = (String) msg.obj;
                    updateUserInfoResult(updateUserInfo);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 更新个人信息结果处理
     *
     * @param result
     */
    void updateUserInfoResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Expects {"result":{"status":...,"message":...}}. A missing key or non-JSON text
            // throws JSONException, which is only printed, and the screen stays open with no
            // toast.
            JSONObject root = (JSONObject) jsonObject.get("result");
            Integer status = (Integer) root.get("status");
            String message = (String) root.get("message");
            // Only status 1 returns the value and closes the screen; any other status leaves the
            // editor open. The server message is toasted in both cases, after finish() on success.
            if (status == 1) {
                Intent intent = new Intent();
                intent.putExtra("qq", qq);
                setResult(RESULT_OK, intent);
                finish();
            }
            Toast.makeText(SetQQActivity.this, message, Toast.LENGTH_SHORT)
                    .show();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
