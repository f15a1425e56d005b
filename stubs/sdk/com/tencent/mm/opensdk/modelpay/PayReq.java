// Stand-in for the WeChat open SDK (billing): a pay request, the prepay order the app's server
// signed. Only carries its fields; the stand-in IWXAPI never pays it.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;
}
