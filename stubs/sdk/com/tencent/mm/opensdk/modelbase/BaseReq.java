// Stand-in for the WeChat open SDK (billing): the base of the requests IWXAPI.sendReq takes.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

	/** Caller's tag for matching the answer to the request. */
	public String transaction;
}
