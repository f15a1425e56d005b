// Stand-in for the WeChat open SDK (billing): the API object WXAPIFactory hands out.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

	/** Sends req to the WeChat client; false when it could not be sent. */
	boolean sendReq(BaseReq req);
}
