/*
 * Shows a static help page from my_help_problem; the back arrow closes it, and it keeps no state
 * and returns no result.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.R;

/**
 * 帮助中心,常见问题
 * 
 * The questions and answers are part of my_help_problem. Opened from MyHelpActivity without
 * extras.
 */
public class MyHelpproblemActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_help_problem);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// iv_back is the only view given this listener, so it is the only case handled.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
