/*
 * Help screen that routes to feedback, common questions and a customer-service chat. Feedback
 * requires a signed-in user, and the chat needs an installed app that can open its link.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallelin.R;

/**
 * 个人中心,帮助中心
 * 
 * 意见反馈、常见问题、客服电话
 * 
 */
public class MyHelpActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private LinearLayout ll_suggest;//意见反馈
	private LinearLayout ll_customer_service;//客服电话
	private LinearLayout ll_common_problem;//常见问题
	private SharedPreferences sp;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_help);
		// initData must come first because the click handlers read userId.
		initData();
		initViews();
	}

	void initData() {
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
	}

	void initViews() {
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		ll_suggest = (LinearLayout) this.findViewById(R.id.ll_suggest);
		ll_customer_service = (LinearLayout) this
				.findViewById(R.id.ll_customer_service);
		ll_common_problem = (LinearLayout) this
				.findViewById(R.id.ll_common_problem);

		iv_back.setOnClickListener(this);
		ll_suggest.setOnClickListener(this);
		ll_customer_service.setOnClickListener(this);
		ll_common_problem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.ll_suggest://意见反馈
			// An empty userId means nobody is signed in, so feedback opens only with a stored user
			// id.
			if (!"".equals(userId)) {
				Intent intent = new Intent(this, MySuggestActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, "登录后才能查看'意见反馈'", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.ll_customer_service://客服电话
			// Opens the chat link with a view intent. If no installed app handles the link,
			// startActivity throws ActivityNotFoundException, which is caught and shown as a
			// toast.
			Intent intent2 = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=1234567890"));
			try {
				startActivity(intent2);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "未找到可打开客服会话的应用", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.ll_common_problem://常见问题
			// Common questions need no sign-in check.
			Intent intent3 = new Intent(this,MyHelpproblemActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}
}
