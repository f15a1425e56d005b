package com.zallelin.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取短信验证码按钮的倒计时
 * The button is disabled and shows the seconds left; at the end it is enabled again.
 */
public class CountDownTimerUtils extends CountDownTimer {

	private TextView mTextView;

	/**
	 * @param textView 倒计时按钮
	 * @param millisInFuture 总时长(毫秒)
	 * @param countDownInterval 间隔(毫秒)
	 */
	public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.mTextView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mTextView.setClickable(false);
		mTextView.setEnabled(false);
		// Round up, so a 60 s count starts at 60 and ends at 1.
		long seconds = (millisUntilFinished + 999) / 1000;
		mTextView.setText(seconds + "秒后重新获取");
		mTextView.setTextColor(Color.parseColor("#a6a6a6"));
	}

	@Override
	public void onFinish() {
		mTextView.setText("获取验证码");
		mTextView.setTextColor(Color.parseColor("#9507a6e6"));
		mTextView.setEnabled(true);
		mTextView.setClickable(true);
	}
}
