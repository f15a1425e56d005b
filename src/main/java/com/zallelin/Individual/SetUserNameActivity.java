/*
 * Lets the user change their username and, for accounts whose stored login type is not "common",
 * also set a new password. onCreate fills the username box from the "username" intent extra and
 * reads user_id and the login type from the "login" preferences. On save, the username (and, when
 * shown, the passwords) are checked by regex, and a parameter map goes to
 * IndividualInterface.updateUserInfo together with mHandler and a request code of 100 or 101.
 * mHandler sends the JSON string in msg.obj to one of two parsers, chosen by that code. Both
 * parsers put the username field into the result intent and finish.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置 用户名，改密码
 */
public class SetUserNameActivity extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate and used for both update requests; the replies come back through
     * mHandler.
     */
    private IndividualInterface individualImplement;
    private ImageView iv_back;
    private TextView tv_title;
    private Button bn_save;
    private EditText et_edit_content, et_new_password, et_confirm_new_password;
    private String userId;
    /**
     * Holds the intent extra at first, then the trimmed edit-box text on each save; the parsers
     * return this value to the caller.
     */
    private String username;
    private String newPassword;
    private String confirmNewPassword;
    /**
     * Password section; whether it shows is decided once in onCreate from the stored login type.
     */
    private LinearLayout ll_pw;
    private SharedPreferences sp;

    private static final int UPDATE_USERNAME = 100;
    /**
     * Request code for the username-plus-password update, whose reply has no "result" wrapper.
     */
    private static final int UPDATE_USERNAMEs = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_username);
        username = getIntent().getStringExtra("username");

        //绑定相应的控件
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        bn_save = (Button) findViewById(R.id.bn_save);

        ll_pw = (LinearLayout) findViewById(R.id.ll_pw);
        et_edit_content = (EditText) findViewById(R.id.et_edit_content);
        et_edit_content.setText(username);

        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_new_password = (EditText) findViewById(R.id.et_confirm_new_password);

        iv_back.setOnClickListener(this);
        bn_save.setOnClickListener(this);

        individualImplement = new IndividualImplement();

        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");

        // A missing "userLoginType" key counts as "common", so in that case only the username can
        // be edited.
        if (sp.getString("userLoginType", "common").equals("common")) {
            ll_pw.setVisibility(View.GONE);
        } else {
            ll_pw.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        Map<String, String> parames;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bn_save:
                username = et_edit_content.getText().toString().trim();
                // Must match the test in onCreate so the request sent agrees with the fields the
                // user could see.
                if (sp.getString("userLoginType", "common").equals("common")) {
                    if (validateUsername()) {
                        parames = new HashMap<>();
                        parames.put("user_id", userId);
                        parames.put("field", "username");
                        parames.put("value", username);
                        // The literal 100 equals UPDATE_USERNAME, so mHandler passes the reply to
                        // updateUserInfoResult, which expects a nested "result" object.
                        individualImplement.updateUserInfo(SetUserNameActivity.this,
                                mHandler, IndividualUrlPath.UPDATE_USER_IFNO_URL, parames, 100);
                    }
                } else {
                    // Passwords are not trimmed, so leading or trailing spaces reach
                    // validatePassword and fail its \S pattern.
                    newPassword = et_new_password.getText().toString();
                    confirmNewPassword = et_confirm_new_password.getText().toString();
                    // The && stops at the first failure, so only one toast is shown per tap.
                    if (validateUsername() && validatePassword()) {
                        parames = new HashMap<>();
                        parames.put("user_id", userId);
                        parames.put("username", username);
                        parames.put("password", newPassword);
                        individualImplement.updateUserInfo(SetUserNameActivity.this,
                                mHandler, IndividualUrlPath.EDITUSERNAME_URL, parames, 101);
                    }
                }
                break;
        }
    }

    //校验用户名
    boolean validateUsername() {
        // The caller trimmed the text, so input made only of spaces becomes "" and gets this
        // message, not the format one.
        if ("".equals(username)) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Needs 3 to 18 characters in total, each a CJK ideograph in the range 4E00–9FA5, an ASCII
        // letter, a digit or an underscore; "ab" is too short, and "a b" fails because of its
        // inner space.
        if (!Pattern.matches("[\u4e00-\u9fa5_a-zA-Z0-9_]{3,18}", username)) {
            Toast.makeText(this, "用户名格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    // 校验新密码，确认新密码
    boolean validatePassword() {

        // The empty checks run first so that a blank field gets its own message before the length
        // rule would reject it.
        if ("".equals(newPassword)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if ("".equals(confirmNewPassword)) {
            Toast.makeText(this, "请输入确认新密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The whole string must be 6 to 16 non-whitespace characters: "12345" is too short and
        // "abc 123" has a space.
        if (!Pattern.matches("\\S{6,16}", newPassword)) {
            Toast.makeText(this, "密码长度应是6-16位,不能包含空格", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Inside the bracket class the parentheses and pipes are literal, so any of ( ) | \ / ' "
        // fails the match; "abc(123" is rejected here.
        if (!Pattern.matches("[^(\\\\|/|'|\")]*", newPassword)) {
            Toast.makeText(this, "密码不能包含敏感字符", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Checked last, so a mismatch is only reported once the new password itself has passed
        // every rule.
        if (!newPassword.equals(confirmNewPassword)) {
            Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so the
     * parsers and toasts run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPDATE_USERNAME:
                    String json = (String) msg.obj;
                    updateUserInfoResult(json);
                    break;
                case UPDATE_USERNAMEs:
                    String str = (String) msg.obj;
                    updateUserInfoResults(str);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Expects {"result":{"status":int,"message":string}}. Only JSONException is caught; a missing
     * key prints a stack trace and shows no toast and sets no result.
     */
    void updateUserInfoResult(String jsonStr) {
        try {
            JSONObject jo = new JSONObject(jsonStr);

            jo = (JSONObject) jo.get("result");

            Integer status = (Integer) jo.get("status");
            String message = (String) jo.get("message");

            // status is unboxed here. Any value other than 1 goes to the failure branch.
            if (status == 1) {
                // 更新成功
                Intent datas = new Intent();
                datas.putExtra("type", "1");
                datas.putExtra("username", username);
                // Success and failure both return RESULT_OK, so the caller tells them
                // apart by the "type" extra ("1" or "2").
                this.setResult(RESULT_OK, datas);
                this.finish();
            } else {
                Intent datas = new Intent();
                datas.putExtra("type", "2");
                datas.putExtra("username", username);
                this.setResult(RESULT_OK, datas);
                this.finish();
                // 更新失败
            }
            // finish() does not end this method, so the server message is still shown after the
            // activity is told to close.
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects status and message at the top level of the reply, with no "result" wrapper. On a
     * JSON error it only prints the stack trace.
     */
    void updateUserInfoResults(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            Integer status = (Integer) jo.get("status");
            String str = (String) jo.get("message");
            if (status == 1) {
                //修改成功
                Intent datas = new Intent();
                datas.putExtra("type", "1");
                datas.putExtra("username", username);
                this.setResult(RESULT_OK, datas);
                this.finish();
            } else {
                //修改失败
                Intent datas = new Intent();
                datas.putExtra("type", "2");
                datas.putExtra("username", username);
                this.setResult(RESULT_OK, datas);
                this.finish();
            }
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
