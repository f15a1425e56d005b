/*
 * Lets the user edit a profile introduction of at most 200 characters and save it to the server.
 * onCreate fills the text box from the "introduce" intent extra and reads user_id from the "login"
 * preferences. A save click trims the text, checks its length and sends a field/value update
 * tagged UPDATE_INTRODUCE, whose reply mHandler passes to updateUserInfoResult. On status 1 the
 * new text goes back to the caller as a RESULT_OK extra and the screen closes.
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

import com.zallelin.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetIntroduceActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private Button bn_save;
	private EditText et_edit_content;
	private String introduce;
	private String userId;
	private SharedPreferences sp;
	private IndividualInterface individualImplement;
	private static final int UPDATE_INTRODUCE = 100;

	/**
	 * Routes replies by what: UPDATE_INTRODUCE carries the server response string in obj, and
	 * other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_INTRODUCE:
				updateUserInfoResult((String) msg.obj);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bn_save:
			// The trimmed value kept in this field is also the one returned to the caller on
			// success, so leading and trailing spaces reach neither the server nor the caller.
			introduce = et_edit_content.getText().toString().trim();
			if (validateSignName()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", userId);
				params.put("field", "introduce");
				params.put("value", introduce);
				individualImplement.updateUserInfo(this, mHandler,
						IndividualUrlPath.UPDATE_USER_IFNO_URL, params,
						UPDATE_INTRODUCE);
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_set_introduce);
		introduce = getIntent().getStringExtra("introduce");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bn_save = (Button) findViewById(R.id.bn_save);
		et_edit_content = (EditText) findViewById(R.id.et_edit_content);
		et_edit_content.setText(introduce);
		et_edit_content.setHint("200字符以内~~~");
		iv_back.setOnClickListener(this);
		bn_save.setOnClickListener(this);
		individualImplement = new IndividualImplement();
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
	}

	void updateUserInfoResult(String response) {
		try {
			JSONObject o;
			// Expects a JSON object whose "result" object holds an integer status and a string
			// message; a missing key or a non-JSON body falls into the catch and shows the
			// save-failed toast.
			o = (JSONObject) new JSONObject(response).get("result");
			Integer status = (Integer) o.get("status");
			String message = (String) o.get("message");
			if (status == 1) {
				Intent intent = new Intent();
				intent.putExtra("introduce", introduce);
				setResult(RESULT_OK, intent);
				finish();
			}

			// Runs for both outcomes, so the server's message is shown whether or not the save
			// succeeded.
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 验证简介长度
	boolean validateSignName() {
		boolean flag = false;
		// Counts the UTF-16 chars of the trimmed text: 200 passes, while 201 shows the toast and
		// nothing is sent.
		if (introduce.length() > 200) {
			Toast.makeText(this, "最多只能输入200个字", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
}
