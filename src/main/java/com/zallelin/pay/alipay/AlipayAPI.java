package com.zallelin.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The older Alipay call: the order info and its RSA signature, both made by the server, are
 * joined into the SDK's pay string and handed to PayTask.pay.
 */
public class AlipayAPI {

	/**
	 * Blocks until the Alipay cashier closes, so it must run off the main thread. Returns the SDK's
	 * result string, "resultStatus={..};memo={..};result={..}".
	 */
	public static String pay(Activity activity, String sign, String orderInfo) {
		try {
			// 仅需对sign做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		PayTask alipay = new PayTask(activity);
		return alipay.pay(payInfo, true);
	}
}
