/*
 * The eight methods pass their arguments straight to SingleRequestQueue.request and differ only in
 * the endpoint and map the caller supplies. The final flag is always false, so the handler gets
 * the reply body as text, unlike the true calls in ReadImplement, which deliver a parsed
 * JSONObject.
 */
package com.zallelin.LoginRegistration;

import android.content.Context;
import android.os.Handler;

import com.zallelin.util.SingleRequestQueue;

import java.util.Map;

/**
 * 对LoginRegistInterface接口的实现
 * Each call POSTs its map; the body String reaches the handler as what = msgCode, obj null on failure.
 */
public class LoginRegistImplement implements LoginRegistInterface {

	//注册
	@Override
	public void register(Context context, Handler mHandler, String path, Map<String, String> map, int msgCode) {
		// msgCode is the only thing that tells replies apart on a shared handler, so each call on
		// one screen needs its own code.
		SingleRequestQueue.request(context, mHandler, path, map, msgCode, false);
	}

	//修改密码
	@Override
	public void modifyPassword(Context context, Handler mHandler, String path, Map<String, String> map, int msgCode) {
		SingleRequestQueue.request(context, mHandler, path, map, msgCode, false);
	}

	//普通登录
	@Override
	public void loginCommon(Context context, Handler mHandler, String path, Map<String, String> map, int msgCode) {
		SingleRequestQueue.request(context, mHandler, path, map, msgCode, false);
	}

	//退出登录
	@Override
	public void loginOut(Context context, Handler mHandler, String path, Map<String, String> map, int msgCode) {
		// Logging out goes through the same request path, so the server decides what the map must
		// contain.
		SingleRequestQueue.request(context, mHandler, path, map, msgCode, false);
	}

	//三方登录
	@Override
	public void loginThree(Context context, Handler mHandler, String path, Map<String, String> map, int msgCode) {
		SingleRequestQueue.request(context, mHandler, path, map, msgCode, false);
	}

	//获取验证码; the raw body (XML from the SMS gateway, JSON elsewhere)
	@Override
	public void getSmsVerifyCode(Context context, Handler mHandler, String path, Map<String, String> map, int msgCode) {
		// Because the flag is false, the body is not parsed here, so the handler must handle both
		// XML and JSON itself.
		SingleRequestQueue.request(context, mHandler, path, map, msgCode, false);
	}

	//验证密码
	@Override
	public void verifyPassword(Context context, Handler mHandler, String path, Map<String, String> map, int msgCode) {
		SingleRequestQueue.request(context, mHandler, path, map, msgCode, false);
	}

	//通过手机号修改密码
	@Override
	public void updatePasswordByPhoneNumber(Context context, Handler mHandler, String path, Map<String, String> map, int msgCode) {
		// Same call as modifyPassword; only the path and map keys that the caller passes set the
		// two apart.
		SingleRequestQueue.request(context, mHandler, path, map, msgCode, false);
	}
}
