// Stand-in for the Alipay SDK's PayTask (billing). No payment is taken here: every pay request
// answers as if the user left the Alipay cashier without paying, resultStatus 6001
// ("用户中途取消"), in the SDK's own result shapes.
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

public class PayTask {

	/** Alipay's code for "the user cancelled the payment". */
	static final String CANCELED = "6001";
	static final String CANCELED_MEMO = "用户中途取消";

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Pays orderInfo, blocking the calling (non-UI) thread until the cashier closes. Returns the
	 * keys resultStatus, memo and result; here always unpaid.
	 */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", CANCELED);
		result.put("memo", CANCELED_MEMO);
		result.put("result", "");
		return result;
	}

	/** The older string form: "resultStatus={6001};memo={...};result={}". */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + CANCELED + "};memo={" + CANCELED_MEMO + "};result={}";
	}
}
