// Stand-in for the WeChat open SDK (billing). There is no WeChat client here, so the API it
// makes sends nothing: sendReq answers false and no payment is ever made.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

	private static final String TAG = "WXAPIFactory";

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			public boolean sendReq(BaseReq req) {
				Log.w(TAG, "WeChat is not installed, request not sent (appId " + appId + ")");
				return false;
			}
		};
	}
}
