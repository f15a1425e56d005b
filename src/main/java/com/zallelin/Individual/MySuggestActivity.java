/*
 * Collects a feedback type and text and refuses to send until both are filled in. It then posts
 * them through IndividualInterface.replyFeedback and passes mHandler with the code ADD_FEED_BACK.
 * The handler turns the button back on and either parses the reply string or, when it is null,
 * shows a retry toast. userId is read once in onCreate from the "login" preferences; it is "" when
 * nothing is stored, and submit sends it anyway.
 */
package com.zallelin.Individual;

import android.annotation.SuppressLint;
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 * The user picks a type (1 内容意见, 2 产品意见, 3 技术问题, 4 其它, the codes the feedback lists
 * show) and writes the text; both are posted with user_id to ADD_USER_FEED_BACK_URL. On success
 * MySuggestSuccessActivity replaces this page. tv_my_suggest_list opens the user's own feedback
 * list.
 */
public class MySuggestActivity extends Activity implements View.OnClickListener {

	/**
	 * This is the what-code passed to replyFeedback and matched in handleMessage to route the
	 * reply.
	 */
	private static final int ADD_FEED_BACK = 100;

	private ImageView iv_back;
	private TextView tv_my_suggest_list;
	private RadioGroup rg_suggust_type;
	private EditText et_content;
	private Button bn_submit;

	private SharedPreferences sp;
	private String userId;
	private IndividualInterface individualImpl;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_FEED_BACK:
				bn_submit.setEnabled(true);
				// A null obj stands for a request that produced no reply, and only a generic retry
				// toast is shown.
				if (msg.obj != null) {
					addFeedbackResult((String) msg.obj);
				} else {
					Toast.makeText(MySuggestActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_suggest_new);
		initViews();
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		// Defaults to "" when no login has been saved.
		userId = sp.getString("user_id", "");
		// It is assigned after the listeners are attached, but clicks are delivered on the same
		// main thread only after onCreate returns.
		individualImpl = new IndividualImplement();
	}

	void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_my_suggest_list = (TextView) findViewById(R.id.tv_my_suggest_list);
		rg_suggust_type = (RadioGroup) findViewById(R.id.rg_suggust_type);
		et_content = (EditText) findViewById(R.id.et_content);
		bn_submit = (Button) findViewById(R.id.bn_submit);

		iv_back.setOnClickListener(this);
		tv_my_suggest_list.setOnClickListener(this);
		bn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_my_suggest_list:// 我的反馈
			startActivity(new Intent(this, MySuggestListActivity.class));
			break;
		case R.id.bn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * The type code of the checked radio button, or "" when none is checked.
	 */
	String getSuggestType() {
		switch (rg_suggust_type.getCheckedRadioButtonId()) {
		case R.id.rg_suggust_type_content:
			return "1";
		case R.id.rg_suggust_type_product:
			return "2";
		case R.id.rg_suggust_type_technology:
			return "3";
		case R.id.rg_suggust_type_other:
			return "4";
		default:
			return "";
		}
	}

	void submit() {
		String type = getSuggestType();
		// trim makes text of only spaces count as empty.
		String content = et_content.getText().toString().trim();
		// The type is checked first, so only one toast shows when both are missing.
		if ("".equals(type)) {
			Toast.makeText(this, "请选择反馈类型", Toast.LENGTH_SHORT).show();
		} else if ("".equals(content)) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", userId);
			params.put("type", type);
			params.put("content", content);
			// Disabled until the reply arrives, so one tap sends one feedback.
			bn_submit.setEnabled(false);
			individualImpl.replyFeedback(this, mHandler, IndividualUrlPath.ADD_USER_FEED_BACK_URL, params,
					ADD_FEED_BACK);
		}
	}

	/**
	 * Expects {"result":{"status":1,"message":".."}} like the other feedback replies; status 1
	 * means saved.
	 */
	void addFeedbackResult(String response) {
		try {
			// A reply without "result" or an integer "status" throws JSONException and ends in the
			// generic toast below.
			JSONObject result = new JSONObject(response).getJSONObject("result");
			int status = result.getInt("status");
			if (status == 1) {
				startActivity(new Intent(this, MySuggestSuccessActivity.class));
				// This activity finishes, so going back from the success page does not return to
				// the filled form.
				finish();
			} else {
				// An empty or missing message falls back to the generic retry text.
				String message = result.optString("message", "");
				Toast.makeText(this, "".equals(message) ? "提交失败，请重试" : message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}
}
