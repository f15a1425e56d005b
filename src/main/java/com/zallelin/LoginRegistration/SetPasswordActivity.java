/*
 * Lets a logged-in user change their password and checks on open whether the account has been
 * logged in from another device. onCreate loads the stored user id and device code from the
 * "login" preferences and starts a lookup request. A tap on save validates the three fields and
 * sends a change request. Both replies come back through mHandler, which passes each one to
 * telCode or updateUserInfoResult according to its message code.
 */
package com.zallelin.LoginRegistration;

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

import com.zallelin.Home.HomeImplement;
import com.zallelin.Home.HomeUrlPath;
import com.zallelin.R;

import io.vov.vitamio.utils.Crypto;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码activity
 */
public class SetPasswordActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private Button bn_save;
    private EditText et_old_password, et_new_password, et_confirm_new_password;
    private String oldPassword, newPassword, confirmNewPassword;
    private LoginRegistImplement loginRegistImplement;

    private static final int UPDATE_PASSWORD = 100;
    private static final int TEL_CODE = 205;
    private SharedPreferences sp;
    private String userId, tel_code;
    private HomeImplement homeImp;

    /**
     * Created while the activity is being constructed, so it runs on the main thread and the
     * result methods can show toasts and finish the activity. A null body for TEL_CODE is dropped
     * before parsing. A null body for UPDATE_PASSWORD is not checked here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PASSWORD:
                    updateUserInfoResult((String) msg.obj);
                    break;
                case TEL_CODE:
                    if (msg.obj != null) {
                        telCode((String) msg.obj);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

	/**
	 * Compares the server's "code" with the tel_code saved at login. Only a different, non-empty
	 * value sends the "com.telcodeFragment" broadcast and shows the logged-in-elsewhere toast. A
	 * matching or empty code does nothing, and a parse failure is only logged.
	 */
	private void telCode(String response) {
		try {
			JSONObject object = new JSONObject(response);
			String wifi = (String) object.get("code");
			if (!wifi.equals(tel_code) && !wifi.equals("")) {
				Intent intent = new Intent();
				intent.setAction("com.telcodeFragment");
				sendBroadcast(intent);
				Toast.makeText(SetPasswordActivity.this, "您的账号已经在其它终端登录，请重新登录", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bn_save:
                // The fields are read again on every tap, because validatePassword checks these
                // fields and not the EditTexts.
                oldPassword = et_old_password.getText().toString();
                newPassword = et_new_password.getText().toString();
                confirmNewPassword = et_confirm_new_password.getText().toString();
                if (validatePassword()) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("user_id", userId);
                    // Only the Crypto.md5 results of the old and new passwords go into the
                    // request. The confirmation field is used only locally for the equality check.
                    map.put("old_password", Crypto.md5(oldPassword));
                    map.put("new_password", Crypto.md5(newPassword));
                    // The reply arrives later on mHandler under UPDATE_PASSWORD. This method
                    // returns right away.
                    loginRegistImplement.modifyPassword(this, mHandler,
                            LoginRegistUrlPath.MODIFY_PASSWORD_URL, map, UPDATE_PASSWORD);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_password);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        bn_save = (Button) findViewById(R.id.bn_save);
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_new_password = (EditText) findViewById(R.id.et_confirm_new_password);
        // 设置点击监听
        iv_back.setOnClickListener(this);
        bn_save.setOnClickListener(this);
        loginRegistImplement = new LoginRegistImplement();

        // When no "user_id" is stored, userId is "", and that empty value is sent as user_id in
        // both requests.
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        
        homeImp = new HomeImplement();
        // tel_code is read before the lookup starts, so telCode always has the stored value to
        // compare against when the reply arrives.
        tel_code = sp.getString("tel_code", "");
        String urlPath = HomeUrlPath.GETMOBILEIMEI;
        Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		homeImp.search(SetPasswordActivity.this, mHandler, urlPath, map,
				TEL_CODE);
		
    }


    /**
     * 接受修改密码的结果,并进行相应的处理
     *
     * @param result 修改密码的结果
     */
    void updateUserInfoResult(String result) {
        try {
            Integer status;
            String message;
            // Expects a body shaped like {"result":{"status":<int>,"message":<string>}}. A missing
            // key throws JSONException, which skips the toast.
            JSONObject object = new JSONObject(result);
            JSONObject info = (JSONObject) object.get("result");

            status = (Integer) info.get("status");
            message = (String) info.get("message");

            // Status 1 closes the screen. Any other status keeps it open so the user can retry. In
            // both cases the server's message is shown as a toast.
            if (status.intValue() == 1) {
                finish();
            }
            Toast.makeText(SetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 检验输入的信息格式
     *
     * @return 是否通过检验
     */
    boolean validatePassword() {
        // The checks run in order, and only the first one that fails shows its toast. The old
        // password is checked only for being empty, while the format rules apply to the new
        // password alone.
        boolean flag = false;

        if ("".equals(oldPassword)) {
            Toast.makeText(SetPasswordActivity.this, "请输入原密码", Toast.LENGTH_SHORT).show();
        } else if ("".equals(newPassword)) {
            Toast.makeText(SetPasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
        } else if ("".equals(confirmNewPassword)) {
            Toast.makeText(SetPasswordActivity.this, "请输入确认新密码", Toast.LENGTH_SHORT).show();
        } else if (!(Pattern.matches("\\S{6,16}", newPassword))) {
            Toast.makeText(SetPasswordActivity.this, "密码长度应是6-16位,不能包含空格", Toast.LENGTH_SHORT).show();
        } else if (!Pattern.matches("^[^(\\\\|/|'|\")]*$", newPassword)) {
            Toast.makeText(SetPasswordActivity.this, "密码不能包含敏感字符", Toast.LENGTH_SHORT).show();
        } else if (!(newPassword.equals(confirmNewPassword))) {
            Toast.makeText(SetPasswordActivity.this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }

        return flag;
    }
}
