package com.zallelin.Individual;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.R;

/**
 * 意见反馈,提交成功
 * 
 * Shown without extras after a feedback has been accepted (MySuggestActivity); the thanks text
 * is part of my_suggest_success.
 */
public class MySuggestSuccessActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_suggest_success);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
