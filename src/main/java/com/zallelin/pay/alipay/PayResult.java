package com.zallelin.pay.alipay;

import java.util.Map;

/**
 * The outcome of an Alipay payment, read from the map that PayTask.payV2 returns (keys
 * resultStatus, result and memo). result is the signed text the server checks; the client only
 * forwards it.
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResult() {
		return result;
	}

	/**
	 * The SDK's own string form, e.g. "resultStatus={6001};memo={用户中途取消};result={}".
	 */
	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
