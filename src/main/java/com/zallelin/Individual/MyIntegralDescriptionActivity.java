package com.zallelin.Individual;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.R;

/**
 * 积分说明
 * 
 * How credits are earned and used; the text is part of my_integral_description. Opened from
 * MyIntegralActivity and MySignActivity without extras.
 */
public class MyIntegralDescriptionActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral_description);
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
